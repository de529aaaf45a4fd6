/*
 * Handles the reply to a policy-deletion request. decodeArgs picks the status and, on failure, the
 * message out of the token array. respond broadcasts them under a deletion-specific action before
 * handing over to the base class.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.JSONResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class InsurancePolicyDelRes extends Packet{
    private JSONResponseData para;
    private String msg;
    public static final String CMD = "R_D_INSURANCE_POLICY";
    
    public InsurancePolicyDelRes(){
        super(9034, CMD);
    }
    
    @Override
    protected Packet dup(){
        InsurancePolicyDelRes p = this;
        return p;
    }
    
    @Override
    protected void decodeArgs(String[] tokens, int i, int contentSize) {
        super.decodeArgs(tokens, i, contentSize);
        // The token after status is skipped, and msg is read only for a non-zero status. For ["0",
        // x] msg stays null, and for ["2", x, "err"] it becomes "err".
        status = tokens[i++];
        i++;
        if(!status.equals("0")){
            msg = tokens[i++];
        }
    }
    
    @Override
    public Packet respond(SocketManager mgr) { 
        // Runs after decodeArgs, so the status and msg broadcast here are the decoded ones.
        SendBroadcasts.sendBoastcasts( "com.teldalia.kt.insurancepolicydel",SocketManager.context, status,msg);
        return super.respond(mgr);
    }
    
}
