// Stand-in for the AMap search SDK class of this name: the checked error of the search SDK.
package com.amap.api.services.core;

public class AMapException extends Exception {
}
