/*
 * Extends IPayDmtResponse with one mutable IPayDmtTrans payload, exposed through a plain getter
 * and setter.
 */
package com.prilanor.rocketagentapp.models.dmt;

public class IPayDmtTransResponse extends IPayDmtResponse {

    /**
     * Null until setData is called; getData returns this same reference without copying.
     */
    private IPayDmtTrans data;

    public IPayDmtTrans getData() {
        return data;
    }

    public void setData(IPayDmtTrans data) {
        this.data = data;
    }
}
