/*
 * Holds a country name; toString returns that name unchanged.
 */
package com.zallaria.app.supersiegesurvival.player;

class CCountry {

    String name;

    @Override
    public String toString() {
        return name;
    }

}
