// Stand-in for the AMap navigation SDK class of this name: a callback argument; nothing here produces one.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
