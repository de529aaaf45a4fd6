/*
 * Declares two argument-free callbacks for a query dialog and an adapter update.
 */
package com.teldalia.kt.loc.inf;

public interface IGetMoreView {

    void notifyShowQueryDialog();
    void notifyAdapterUpdate();
}
