/*
 * Decodes the reply to a password change (command R_U_PASSWORD). When the packet is handled, it
 * broadcasts the result code and error text to the app before the base class responds.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * function: 修改密码应答.
 */
public class ChangePasswordRsp extends Packet{
    
	public static final String CMD="R_U_PASSWORD"; 
	
    private String resultCode;
    
    private String orderID;
    
    private String errorStr;
    
	@Override
	protected Packet dup() {
		return this;
	}
	
    public ChangePasswordRsp() {
		super(CMD);
	}
	
	@Override
    protected void decodeArgs(String[] args, int start, int end) {
    	super.decodeArgs(args, start, end);
    	int index = start;
    	resultCode = args[index++];
        orderID = args[index++];
        // A result code of "0" carries no error field, so the error becomes empty; any other code
        // reads one more argument as the error text.
        if(resultCode.equals("0")){
        	errorStr="";
        }else{
        	errorStr = args[index++];
        }
    }
	
	@Override
	public Packet respond(SocketManager socketManager) {
		SendBroadcasts.sendBoastcasts("com.teldalia.kt.passwordchange", SocketManager.context, resultCode,
				errorStr);
		return super.respond(socketManager);
	}
	
}
