/*
 * Adds no fields or behavior; it gives the city's parking list its own type over CEDJParking.
 */
package com.gartetia.taxi.core.djentity;

/**
 * One entry of the config's "parkings": a parking point of the city, with the keys of a
 * CEDJParking (id, lat, lng, name, code).
 */
public class CEDJCityParking extends CEDJParking {

    private static final long serialVersionUID = 1L;

    public CEDJCityParking() {
        super();
    }
}
