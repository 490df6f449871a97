/*
 * 麻将引擎 ideamaj: the game behind com.privelor.ideapoker.jPokerAPI.
 *
 * Tiles are 0..33: three suits 0-8, 9-17, 18-26, then the honours 27-33; four of each.
 * The wall is four sides of 34, side i in front of seat i. A seat's hand has 13 slots and the
 * drawn tile in slot 13 (-1 when none); slots below start are its exposed melds, three each.
 * Each jPokerAPI object has an engine of its own.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "com_privelor_ideapoker_jPokerAPI.h"

#define KINDS     34
#define WALL      136
#define SIDE      34
#define SLOTS     14
#define DRAWN     13
#define MAX_OUT   64

#define SCORE_GROUP   300
#define SCORE_PAIR    100
#define SCORE_WAIT    50

typedef struct {
	int wall[WALL];
	int front, back, left;
	int hand[4][SLOTS];
	int start[4];
	int gang[4][4];
	int out[4][MAX_OUT];
	int outNum[4];
	int weigh[4];
	int score[4];
	int eat[8], eatNum;
	int gangs[8], gangNum;
	int caGangs[8], caGangNum;
	int work[SLOTS], workNum;
} Engine;

typedef struct {
	jweak owner;
	Engine *e;
} Slot;

static Slot *g_slots = NULL;
static int g_nSlots = 0;
static unsigned long long g_rand = 0;

static void clear_game(Engine *e)
{
	int s, i;
	for (s = 0; s < 4; s++) {
		for (i = 0; i < SLOTS; i++)
			e->hand[s][i] = -1;
		for (i = 0; i < 4; i++)
			e->gang[s][i] = 0;
		e->start[s] = 0;
		e->outNum[s] = 0;
		e->weigh[s] = -1;
	}
	e->eatNum = e->gangNum = e->caGangNum = 0;
}

/* The engine of this jPokerAPI object; a new object gets a new engine with scores at 0. */
static Engine *engine(JNIEnv *env, jobject thiz)
{
	int i, free = -1;
	for (i = 0; i < g_nSlots; i++) {
		if (g_slots[i].owner != NULL && (*env)->IsSameObject(env, g_slots[i].owner, thiz))
			return g_slots[i].e;
	}
	for (i = 0; i < g_nSlots && free < 0; i++) {
		if (g_slots[i].owner == NULL || (*env)->IsSameObject(env, g_slots[i].owner, NULL))
			free = i;
	}
	if (free < 0) {
		free = g_nSlots;
		g_nSlots += 8;
		g_slots = realloc(g_slots, g_nSlots * sizeof(Slot));
		memset(g_slots + free, 0, 8 * sizeof(Slot));
	}
	if (g_slots[free].owner != NULL)
		(*env)->DeleteWeakGlobalRef(env, g_slots[free].owner);
	if (g_slots[free].e == NULL)
		g_slots[free].e = malloc(sizeof(Engine));
	g_slots[free].owner = (*env)->NewWeakGlobalRef(env, thiz);
	memset(g_slots[free].e, 0, sizeof(Engine));
	clear_game(g_slots[free].e);
	for (i = 0; i < WALL; i++)
		g_slots[free].e->wall[i] = -1;
	return g_slots[free].e;
}

static unsigned int next_rand(void)
{
	if (g_rand == 0)
		g_rand = ((unsigned long long) time(NULL) << 20) ^ (unsigned long long) clock() ^ 0x9E3779B97F4A7C15ULL;
	g_rand ^= g_rand << 13;
	g_rand ^= g_rand >> 7;
	g_rand ^= g_rand << 17;
	return (unsigned int) (g_rand >> 16);
}

static int seat_ok(int seat)
{
	return seat >= 0 && seat < 4;
}

/* 统计暗牌: the concealed tiles (and the drawn one) of a seat, into list and counts. */
static int concealed(Engine *e, int seat, int *list, int *counts)
{
	int i, n = 0, *h = e->hand[seat];
	if (counts != NULL)
		memset(counts, 0, KINDS * sizeof(int));
	for (i = e->start[seat]; i < SLOTS; i++) {
		if (h[i] >= 0 && h[i] < KINDS) {
			if (list != NULL)
				list[n] = h[i];
			if (counts != NULL)
				counts[h[i]]++;
			n++;
		}
	}
	return n;
}

static int remove_tile(int *list, int n, int tile)
{
	int i;
	for (i = 0; i < n; i++) {
		if (list[i] == tile) {
			list[i] = list[n - 1];
			return n - 1;
		}
	}
	return n;
}

static int cmp_int(const void *a, const void *b)
{
	return *(const int *) a - *(const int *) b;
}

/*
 * Lays the hand out again: the melds, a new meld if meld[0] >= 0, then the sorted concealed
 * tiles; a tile that does not fit in slot 12 becomes the tile in slot 13.
 */
static void rebuild(Engine *e, int seat, int *list, int n, const int *meld)
{
	int i, room, *h = e->hand[seat];
	if (meld != NULL) {
		h[e->start[seat]] = meld[0];
		h[e->start[seat] + 1] = meld[1];
		h[e->start[seat] + 2] = meld[2];
		e->start[seat] += 3;
	}
	qsort(list, n, sizeof(int), cmp_int);
	room = DRAWN - e->start[seat];
	for (i = 0; i < room; i++)
		h[e->start[seat] + i] = i < n ? list[i] : -1;
	h[DRAWN] = n > room ? list[room] : -1;
}

static void sort_concealed(Engine *e, int seat)
{
	int s = e->start[seat];
	qsort(e->hand[seat] + s, DRAWN - s, sizeof(int), cmp_int);
}

/* 全部成组: the tiles form triples and runs only. */
static int all_sets(int *c)
{
	int i, ok = 0;
	for (i = 0; i < KINDS && c[i] == 0; i++)
		;
	if (i == KINDS)
		return 1;
	if (c[i] >= 3) {
		c[i] -= 3;
		ok = all_sets(c);
		c[i] += 3;
	}
	if (!ok && i < 27 && i % 9 <= 6 && c[i + 1] > 0 && c[i + 2] > 0) {
		c[i]--; c[i + 1]--; c[i + 2]--;
		ok = all_sets(c);
		c[i]++; c[i + 1]++; c[i + 2]++;
	}
	return ok;
}

/* 和牌: one pair and the rest in sets. */
static int is_win(int *c, int n)
{
	int i, ok = 0;
	if (n % 3 != 2)
		return 0;
	for (i = 0; i < KINDS && !ok; i++) {
		if (c[i] >= 2) {
			c[i] -= 2;
			ok = all_sets(c);
			c[i] += 2;
		}
	}
	return ok;
}

/* The best split of the tiles: a group 300, a pair 100, two tiles waiting for a run 50. */
static int best_score(int *c)
{
	int i, v, s, best;
	for (i = 0; i < KINDS && c[i] == 0; i++)
		;
	if (i == KINDS)
		return 0;
	c[i]--;
	best = best_score(c);
	c[i]++;
	if (c[i] >= 2) {
		c[i] -= 2;
		s = SCORE_PAIR + best_score(c);
		c[i] += 2;
		if (s > best)
			best = s;
	}
	if (c[i] >= 3) {
		c[i] -= 3;
		s = SCORE_GROUP + best_score(c);
		c[i] += 3;
		if (s > best)
			best = s;
	}
	if (i < 27) {
		v = i % 9;
		if (v <= 6 && c[i + 1] > 0 && c[i + 2] > 0) {
			c[i]--; c[i + 1]--; c[i + 2]--;
			s = SCORE_GROUP + best_score(c);
			c[i]++; c[i + 1]++; c[i + 2]++;
			if (s > best)
				best = s;
		}
		if (v <= 7 && c[i + 1] > 0) {
			c[i]--; c[i + 1]--;
			s = SCORE_WAIT + best_score(c);
			c[i]++; c[i + 1]++;
			if (s > best)
				best = s;
		}
		if (v <= 6 && c[i + 2] > 0) {
			c[i]--; c[i + 2]--;
			s = SCORE_WAIT + best_score(c);
			c[i]++; c[i + 2]++;
			if (s > best)
				best = s;
		}
	}
	return best;
}

static void work_counts(Engine *e, int *c)
{
	int i;
	memset(c, 0, KINDS * sizeof(int));
	for (i = 0; i < e->workNum; i++) {
		if (e->work[i] >= 0 && e->work[i] < KINDS)
			c[e->work[i]]++;
	}
}

/* 可杠的牌: four among hand and drawn tile, or an exposed triple and its fourth tile. */
static int self_gangs(Engine *e, int seat, int *list)
{
	int c[KINDS], t, m, n = 0, *h = e->hand[seat];
	if (h[DRAWN] == -1)
		return 0;
	concealed(e, seat, NULL, c);
	for (t = 0; t < KINDS; t++) {
		if (c[t] == 4)
			list[n++] = t;
	}
	for (m = 0; m < e->start[seat] / 3; m++) {
		t = h[3 * m];
		if (e->gang[seat][m] == 0 && t == h[3 * m + 1] && t == h[3 * m + 2] && t >= 0 && c[t] > 0)
			list[n++] = t;
	}
	return n;
}

static int find_slot(Engine *e, int seat, int tile, int skip)
{
	int i;
	for (i = e->start[seat]; i < DRAWN; i++) {
		if (e->hand[seat][i] == tile && i != skip)
			return i;
	}
	return -1;
}

static void add_eat(Engine *e, int seat, int a, int b)
{
	int sa = find_slot(e, seat, a, -1);
	int sb = find_slot(e, seat, b, sa);
	if (sa >= 0 && sb >= 0) {
		e->eat[e->eatNum++] = sa;
		e->eat[e->eatNum++] = sb;
	}
}

static int discard(Engine *e, int seat, int place)
{
	int tile, *h = e->hand[seat];
	if (place == 14)
		place = DRAWN;
	if (h[DRAWN] == -1 || place < e->start[seat] || place > DRAWN)
		return -1;
	tile = h[place];
	h[place] = h[DRAWN];
	h[DRAWN] = -1;
	sort_concealed(e, seat);
	if (e->outNum[seat] < MAX_OUT)
		e->out[seat][e->outNum[seat]++] = tile;
	return tile;
}

/* Entry index of a list the claim checks made, or -1. */
static int list_at(const int *list, int n, int index)
{
	return index >= 0 && index < n ? list[index] : -1;
}

static jintArray int_array(JNIEnv *env, const int *values, int n)
{
	jintArray arr = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, arr, 0, n, (const jint *) values);
	return arr;
}

/* ---------------------------------------------------------------- game and wall */

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_Init(JNIEnv *env, jobject thiz, jint w, jint h)
{
	engine(env, thiz);
	next_rand();
	return 1;
}

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_NewGame(JNIEnv *env, jobject thiz)
{
	Engine *e = engine(env, thiz);
	int i, j, t;
	clear_game(e);
	for (i = 0; i < WALL; i++)
		e->wall[i] = i % KINDS;
	for (i = WALL - 1; i > 0; i--) {
		j = next_rand() % (i + 1);
		t = e->wall[i];
		e->wall[i] = e->wall[j];
		e->wall[j] = t;
	}
	e->front = 0;
	e->back = WALL - 1;
	e->left = WALL;
}

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_SetStart(JNIEnv *env, jobject thiz, jint start, jint index)
{
	Engine *e = engine(env, thiz);
	e->front = (((start & 3) * SIDE + index) % WALL + WALL) % WALL;
	e->back = (e->front + WALL - 1) % WALL;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_ZmGetPai(JNIEnv *env, jobject thiz)
{
	Engine *e = engine(env, thiz);
	int tile;
	if (e->left <= 0)
		return -1;
	while (e->wall[e->front] == -1)
		e->front = (e->front + 1) % WALL;
	tile = e->wall[e->front];
	e->wall[e->front] = -1;
	e->front = (e->front + 1) % WALL;
	e->left--;
	return tile;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_ZmGetGangPai(JNIEnv *env, jobject thiz)
{
	Engine *e = engine(env, thiz);
	int tile;
	if (e->left <= 0)
		return -1;
	while (e->wall[e->back] == -1)
		e->back = (e->back + WALL - 1) % WALL;
	tile = e->wall[e->back];
	e->wall[e->back] = -1;
	e->back = (e->back + WALL - 1) % WALL;
	e->left--;
	return tile;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_ZmGetMajNum(JNIEnv *env, jobject thiz)
{
	return engine(env, thiz)->left;
}

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetPaiqiang2(JNIEnv *env, jobject thiz, jint side, jintArray paiqiang)
{
	Engine *e = engine(env, thiz);
	int n = (*env)->GetArrayLength(env, paiqiang);
	if (!seat_ok(side))
		return;
	(*env)->SetIntArrayRegion(env, paiqiang, 0, n < SIDE ? n : SIDE, (const jint *) (e->wall + side * SIDE));
}

/* ---------------------------------------------------------------- hands */

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_SetPaiInHand(JNIEnv *env, jobject thiz, jint seat, jintArray tiles, jint n)
{
	Engine *e = engine(env, thiz);
	int i, *h;
	if (!seat_ok(seat))
		return;
	h = e->hand[seat];
	if (n > (*env)->GetArrayLength(env, tiles))
		n = (*env)->GetArrayLength(env, tiles);
	if (n > DRAWN)
		n = DRAWN;
	for (i = 0; i < SLOTS; i++)
		h[i] = -1;
	if (n > 0)
		(*env)->GetIntArrayRegion(env, tiles, 0, n, (jint *) h);
	e->start[seat] = 0;
	memset(e->gang[seat], 0, sizeof(e->gang[seat]));
}

JNIEXPORT jintArray JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetPaiInHand(JNIEnv *env, jobject thiz, jint seat)
{
	Engine *e = engine(env, thiz);
	int none[SLOTS] = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	return int_array(env, seat_ok(seat) ? e->hand[seat] : none, SLOTS);
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetPaiStart(JNIEnv *env, jobject thiz, jint seat)
{
	return seat_ok(seat) ? engine(env, thiz)->start[seat] : 0;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetState(JNIEnv *env, jobject thiz, jint seat)
{
	return seat_ok(seat) && engine(env, thiz)->hand[seat][DRAWN] != -1 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetNewPai(JNIEnv *env, jobject thiz, jint seat)
{
	return seat_ok(seat) ? engine(env, thiz)->hand[seat][DRAWN] : -1;
}

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_SetNewPai(JNIEnv *env, jobject thiz, jint seat, jint pai)
{
	if (seat_ok(seat))
		engine(env, thiz)->hand[seat][DRAWN] = pai;
}

JNIEXPORT jintArray JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetGangPai(JNIEnv *env, jobject thiz, jint seat)
{
	Engine *e = engine(env, thiz);
	int none[4] = { 0, 0, 0, 0 };
	return int_array(env, seat_ok(seat) ? e->gang[seat] : none, 4);
}

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_SortPai(JNIEnv *env, jobject thiz, jint seat)
{
	if (seat_ok(seat))
		sort_concealed(engine(env, thiz), seat);
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_FindPaiPos(JNIEnv *env, jobject thiz, jint seat, jint pai, jint from)
{
	Engine *e = engine(env, thiz);
	int i;
	if (!seat_ok(seat))
		return -1;
	for (i = from < 0 ? 0 : from; i < SLOTS; i++) {
		if (e->hand[seat][i] == pai)
			return i;
	}
	return -1;
}

/* ---------------------------------------------------------------- discards */

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_OutPai(JNIEnv *env, jobject thiz, jint seat, jint place)
{
	return seat_ok(seat) ? discard(engine(env, thiz), seat, place) : -1;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_CmpOutPai(JNIEnv *env, jobject thiz, jint seat, jint pai)
{
	Engine *e = engine(env, thiz);
	if (!seat_ok(seat))
		return -1;
	if (e->hand[seat][DRAWN] == pai)
		return discard(e, seat, DRAWN);
	return discard(e, seat, find_slot(e, seat, pai, -1));
}

JNIEXPORT jintArray JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetOutPai(JNIEnv *env, jobject thiz, jint seat)
{
	Engine *e = engine(env, thiz);
	int n = seat_ok(seat) ? e->outNum[seat] : 0;
	jintArray arr = (*env)->NewIntArray(env, n > 30 ? n : 30);
	if (n > 0)
		(*env)->SetIntArrayRegion(env, arr, 0, n, (const jint *) e->out[seat]);
	return arr;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetOutNum(JNIEnv *env, jobject thiz, jint seat)
{
	return seat_ok(seat) ? engine(env, thiz)->outNum[seat] : 0;
}

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_RemoveOutPai(JNIEnv *env, jobject thiz, jint seat)
{
	Engine *e = engine(env, thiz);
	if (seat_ok(seat) && e->outNum[seat] > 0)
		e->outNum[seat]--;
}

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_SetOutPai(JNIEnv *env, jobject thiz, jint seat, jint pai)
{
	if (seat_ok(seat))
		engine(env, thiz)->weigh[seat] = pai;
}

/* ---------------------------------------------------------------- claims */

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_ThinkHupai(JNIEnv *env, jobject thiz, jint seat)
{
	Engine *e = engine(env, thiz);
	int c[KINDS], n;
	if (!seat_ok(seat))
		return 0;
	n = concealed(e, seat, NULL, c);
	if (e->hand[seat][DRAWN] == -1) {
		if (e->weigh[seat] < 0 || e->weigh[seat] >= KINDS)
			return 0;
		c[e->weigh[seat]]++;
		n++;
	}
	return is_win(c, n);
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_CheckEat(JNIEnv *env, jobject thiz, jint seat)
{
	Engine *e = engine(env, thiz);
	int d, v;
	e->eatNum = 0;
	if (!seat_ok(seat))
		return 0;
	d = e->weigh[seat];
	if (d < 0 || d >= 27)
		return 0;
	v = d % 9;
	if (v <= 6)
		add_eat(e, seat, d + 1, d + 2);
	if (v >= 1 && v <= 7)
		add_eat(e, seat, d - 1, d + 1);
	if (v >= 2)
		add_eat(e, seat, d - 2, d - 1);
	return e->eatNum / 2;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_ArrEatGetSize(JNIEnv *env, jobject thiz)
{
	return engine(env, thiz)->eatNum;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_ArrEatGetAt(JNIEnv *env, jobject thiz, jint index)
{
	Engine *e = engine(env, thiz);
	return list_at(e->eat, e->eatNum, index);
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_CheckGang(JNIEnv *env, jobject thiz, jint seat, jintArray peng)
{
	Engine *e = engine(env, thiz);
	int c[KINDS], d;
	jint two;
	if (!seat_ok(seat))
		return 0;
	d = e->weigh[seat];
	if (d < 0 || d >= KINDS)
		return 0;
	concealed(e, seat, NULL, c);
	two = c[d] >= 2 ? 1 : 0;
	if ((*env)->GetArrayLength(env, peng) > 0)
		(*env)->SetIntArrayRegion(env, peng, 0, 1, &two);
	return c[d] >= 3 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_CheckGangSelf(JNIEnv *env, jobject thiz, jint seat)
{
	Engine *e = engine(env, thiz);
	e->gangNum = seat_ok(seat) ? self_gangs(e, seat, e->gangs) : 0;
	return e->gangNum;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_ArrGangGetSize(JNIEnv *env, jobject thiz)
{
	return engine(env, thiz)->gangNum;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_ArrGangGetAt(JNIEnv *env, jobject thiz, jint index)
{
	Engine *e = engine(env, thiz);
	return list_at(e->gangs, e->gangNum, index);
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_CheckCaGangSelf(JNIEnv *env, jobject thiz, jint seat)
{
	Engine *e = engine(env, thiz);
	e->caGangNum = seat_ok(seat) ? self_gangs(e, seat, e->caGangs) : 0;
	return e->caGangNum;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_CaGangGetSize(JNIEnv *env, jobject thiz)
{
	return engine(env, thiz)->caGangNum;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_CaGangGetAt(JNIEnv *env, jobject thiz, jint index)
{
	Engine *e = engine(env, thiz);
	return list_at(e->caGangs, e->caGangNum, index);
}

/* 吃: type 0 = discard, +1, +2; 1 = -1, discard, +1; 2 = -2, -1, discard. */
JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_SetChi(JNIEnv *env, jobject thiz, jint seat, jint type)
{
	Engine *e = engine(env, thiz);
	int list[SLOTS], n, m, d, low, meld[3];
	if (!seat_ok(seat) || type < 0 || type > 2)
		return;
	d = e->weigh[seat];
	low = d - type;
	if (d < 0 || d >= 27 || low < 0 || low / 9 != d / 9 || (low + 2) / 9 != d / 9)
		return;
	n = concealed(e, seat, list, NULL);
	meld[0] = low;
	meld[1] = low + 1;
	meld[2] = low + 2;
	for (m = 0; m < 3; m++) {
		if (meld[m] != d) {
			int k = remove_tile(list, n, meld[m]);
			if (k == n)
				return;
			n = k;
		}
	}
	rebuild(e, seat, list, n, meld);
}

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_SetPeng(JNIEnv *env, jobject thiz, jint seat)
{
	Engine *e = engine(env, thiz);
	int list[SLOTS], c[KINDS], n, d, meld[3];
	if (!seat_ok(seat))
		return;
	d = e->weigh[seat];
	if (d < 0 || d >= KINDS)
		return;
	n = concealed(e, seat, list, c);
	if (c[d] < 2)
		return;
	n = remove_tile(list, n, d);
	n = remove_tile(list, n, d);
	meld[0] = meld[1] = meld[2] = d;
	rebuild(e, seat, list, n, meld);
}

/*
 * 杠: with a drawn tile, the self gang (four concealed: flag 2, the fourth to an exposed triple:
 * flag 1); without one, an exposed gang of the discard and three concealed tiles (flag 1).
 */
JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_SetGang(JNIEnv *env, jobject thiz, jint seat, jint pai)
{
	Engine *e = engine(env, thiz);
	int list[SLOTS], c[KINDS], n, m, meld[3] = { pai, pai, pai }, *h;
	if (!seat_ok(seat) || pai < 0 || pai >= KINDS)
		return;
	h = e->hand[seat];
	n = concealed(e, seat, list, c);
	if (h[DRAWN] != -1 && c[pai] == 4) {
		for (m = 0; m < 4; m++)
			n = remove_tile(list, n, pai);
		e->gang[seat][e->start[seat] / 3] = 2;
		rebuild(e, seat, list, n, meld);
	} else if (h[DRAWN] != -1) {
		for (m = 0; m < e->start[seat] / 3; m++) {
			if (e->gang[seat][m] == 0 && h[3 * m] == pai && h[3 * m + 1] == pai && h[3 * m + 2] == pai && c[pai] > 0) {
				e->gang[seat][m] = 1;
				rebuild(e, seat, list, remove_tile(list, n, pai), NULL);
				return;
			}
		}
	} else if (c[pai] >= 3) {
		for (m = 0; m < 3; m++)
			n = remove_tile(list, n, pai);
		e->gang[seat][e->start[seat] / 3] = 1;
		rebuild(e, seat, list, n, meld);
	}
}

/* ---------------------------------------------------------------- the computers' judgement */

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_SetMjPaiArray(JNIEnv *env, jobject thiz, jintArray mj, jint size)
{
	Engine *e = engine(env, thiz);
	int len = (*env)->GetArrayLength(env, mj);
	if (size > len)
		size = len;
	if (size > SLOTS)
		size = SLOTS;
	if (size < 0)
		size = 0;
	(*env)->GetIntArrayRegion(env, mj, 0, size, (jint *) e->work);
	e->workNum = size;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetMaxScore(JNIEnv *env, jobject thiz)
{
	int c[KINDS];
	work_counts(engine(env, thiz), c);
	return best_score(c);
}

/* The tile whose discard leaves the best score; among equals the highest, so honours go first. */
JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetBadly(JNIEnv *env, jobject thiz)
{
	int c[KINDS], t, s, best = -1, bad = -1;
	work_counts(engine(env, thiz), c);
	for (t = KINDS - 1; t >= 0; t--) {
		if (c[t] > 0) {
			c[t]--;
			s = best_score(c);
			c[t]++;
			if (s > best) {
				best = s;
				bad = t;
			}
		}
	}
	return bad;
}

/* The complete group that holds the working set's last tile in its best split, sorted. */
JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetGoodTeam(JNIEnv *env, jobject thiz, jintArray chi, jintArray peng, jintArray gang)
{
	Engine *e = engine(env, thiz);
	int c[KINDS], x, g, k, s, best = -1, total;
	jint team[3] = { -1, -1, -1 };
	int cand[4][3];
	work_counts(e, c);
	x = e->workNum > 0 ? e->work[e->workNum - 1] : -1;
	if (x >= 0 && x < KINDS) {
		total = best_score(c);
		for (g = 0; g < 4; g++) {
			cand[g][0] = g == 0 ? x : x - 3 + g;
			cand[g][1] = g == 0 ? x : cand[g][0] + 1;
			cand[g][2] = g == 0 ? x : cand[g][0] + 2;
			if (g > 0 && (x >= 27 || cand[g][0] < 0 || cand[g][0] / 9 != x / 9 || cand[g][2] / 9 != x / 9))
				continue;
			for (k = 0; k < 3; k++)
				c[cand[g][k]]--;
			if (c[cand[g][0]] >= 0 && c[cand[g][1]] >= 0 && c[cand[g][2]] >= 0) {
				s = SCORE_GROUP + best_score(c);
				if (s > best) {
					best = s;
					for (k = 0; k < 3; k++)
						team[k] = cand[g][k];
				}
			}
			for (k = 0; k < 3; k++)
				c[cand[g][k]]++;
			if (best == total)
				break;
		}
	}
	(*env)->SetIntArrayRegion(env, chi, 0, 1, team);
	(*env)->SetIntArrayRegion(env, peng, 0, 1, team + 1);
	(*env)->SetIntArrayRegion(env, gang, 0, 1, team + 2);
}

/* ---------------------------------------------------------------- scores and seats */

JNIEXPORT void JNICALL Java_com_privelor_ideapoker_jPokerAPI_SetFenshu(JNIEnv *env, jobject thiz, jint seat, jint n)
{
	if (seat_ok(seat))
		engine(env, thiz)->score[seat] += n;
}

JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetFenshu(JNIEnv *env, jobject thiz, jint seat)
{
	return seat_ok(seat) ? engine(env, thiz)->score[seat] : 0;
}

/* The voice bank of a seat's sounds: 1 for seats 0 and 2, 0 for seats 1 and 3. */
JNIEXPORT jint JNICALL Java_com_privelor_ideapoker_jPokerAPI_GetSex(JNIEnv *env, jobject thiz, jint seat)
{
	return seat % 2 == 0 ? 1 : 0;
}
