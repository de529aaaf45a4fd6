// Stand-in for the UMeng share class of this name: a platform entry of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
