package com.amap.api.services.geocoder;

/* Stand-in for the AMap search SDK (a search service on the map maker's servers, which cannot be reached here: plain stand-in). Every search is answered on the main thread with the network-error code and no result. */
public class GeocodeResult {
}
