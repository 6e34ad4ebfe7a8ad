/*
 * Holds a single integer count field with package-level access.
 */
package com.zallaria.app.supersiegesurvival.player;

class CCounter {

    int cnt;
}
