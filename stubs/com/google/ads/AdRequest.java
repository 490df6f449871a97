/*
 * Stand-in for the old AdMob SDK's AdRequest (ads are not rebuilt here): a request with no options.
 */
package com.google.ads;

public class AdRequest {
}
