/*
 * Handles the server's reply to a policy-creation request. decodeArgs reads a status token and,
 * when the status is not "0", an error message. respond then broadcasts both values under a
 * creation-specific action and defers to the base class.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.JSONResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class InsurancePolicyCreateRes extends Packet{
    private JSONResponseData para;
    private String msg;
    public static final String CMD = "R_C_INSURANCE_POLICY";
    
    public InsurancePolicyCreateRes(){
        super(9033, CMD);
    }
    
    @Override
    protected Packet dup(){
        InsurancePolicyCreateRes p = this;
        return p;
    }
    
    @Override
    protected void decodeArgs(String[] tokens, int i, int contentSize) {
        super.decodeArgs(tokens, i, contentSize);
        // Status sits at index i and the token after it is skipped. The message follows only when
        // status is non-zero. Tokens ["1", x, "err"] give status "1" and msg "err", while status
        // "0" leaves msg null.
        status = tokens[i++];
        i++;
        if(!status.equals("0")){
            msg = tokens[i++];
        }
    }
    
    @Override
    public Packet respond(SocketManager mgr) { 
        // Listeners receive a null msg on success.
        SendBroadcasts.sendBoastcasts( "com.teldalia.kt.insurancepolicycreate",SocketManager.context, status,msg);
        return super.respond(mgr);
    }
    
}
