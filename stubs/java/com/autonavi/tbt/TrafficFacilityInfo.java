// Stand-in for the AMap navigation SDK class of this name: a callback argument; nothing here produces one.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
