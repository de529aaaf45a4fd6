/*
 * Receives a server push of one device's game state as JSON and stores it in LoveSdk's gameDataMap
 * keyed by IMEI, replacing any earlier entry for that IMEI. respond then broadcasts a game-push
 * notice.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.GameData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

public class GameStatusPush extends Packet {
    public static final String CMD = "SEND_GAME_STATUS";
    private String msg;
	
    public GameStatusPush() {
        super(9051, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    /**
     * 解析游戏状态 JSON
     */
    @Override
    protected void decodeArgs(String[] cmdArgs, int defaultOffset, int cmdArgsLen) {
	
		super.decodeArgs(cmdArgs,defaultOffset,cmdArgsLen);
		int offset = defaultOffset;
		try{
		String json = cmdArgs[offset++];
	    Gson g = new Gson();
        GameData gameData = g.fromJson(json, GameData.class);
        // Enabled states are stamped with the local receive time in milliseconds; disabled ones
        // are stored as decoded.
        if(gameData.enable){
        	gameData.time = System.currentTimeMillis();
            LoveSdk.getLoveSdk().gameDataMap.put(gameData.imei, gameData);
        }else{
        	LoveSdk.getLoveSdk().gameDataMap.put(gameData.imei, gameData);
        }
		}catch(Exception e){
			// Bad JSON or a missing argument is only logged and leaves the map unchanged.
			Log.e("SEND_GAME_STATUS","decodeArgs");
		}
    }
    @Override
    public Packet respond(SocketManager srv) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.gamepush",SocketManager.context,"0",msg);
        return super.respond(srv);
    }
}
