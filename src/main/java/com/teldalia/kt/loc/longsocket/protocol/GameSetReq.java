/*
 * Builds the request that turns one game on or off for a device, sent as a JSON body after the
 * game-set id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class GameSetReq extends Packet {
    public static final String CMD = "SET_GAME";
    private String imei;
    private int game;
    private String hand;
    boolean enable;
    private int time;
	private String swh;    

    public GameSetReq() {
        super(SocketConstant.GAME_SET_ID, CMD);
    }
    public GameSetReq(String imei,int game,String swh,String hand) {
        super(SocketConstant.GAME_SET_ID, CMD);
        this.imei = imei;
        this.game = game;
        this.swh = swh;
		this.hand = hand;
        // Only "1" enables; any other swh disables, and a null swh throws here.
        if(swh.equals("1")){
        	enable = true;
        }else{
          	enable = false;
        }
    }

    @Override
    protected Packet dup() {
        return this;
    }

    /**
     * hand and game go in unquoted, so hand "2" yields "hand":2 in the body.
     */
    @Override
    protected String encodeArgs() {
        return String.format("&%s&{\"imei\":\"%s\",\"hand\":%s,\"game\":%s,\"enable\":%s}", SocketConstant.GAME_SET_ID, imei,hand,game,enable);
    }

}
