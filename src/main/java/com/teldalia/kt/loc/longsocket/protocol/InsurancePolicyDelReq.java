/*
 * Builds the request that deletes one insurance policy, identified only by its numeric id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

public class InsurancePolicyDelReq extends Packet{
    public static final String CMD = "D_INSURANCE_POLICY";
    private long id;
    public InsurancePolicyDelReq(){
        super(9034, CMD);
    }
    
    public InsurancePolicyDelReq(long id){
        super(9034, CMD);
        this.id = id;
    }
    
    @Override
    protected Packet dup() {
        InsurancePolicyDelReq p = this;
        return p;
    }
    
    @Override
    protected String encodeArgs(){
         // An id of 42 yields &9034&{"id":42}, and the no-argument constructor sends id 0.
         return String.format( "&%s&{\"id\":%s}", 9034,id);
    }
}
