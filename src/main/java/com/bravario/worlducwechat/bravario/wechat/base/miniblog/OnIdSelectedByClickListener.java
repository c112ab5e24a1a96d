/*
 * Callback that passes a selected item as a plain Object.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

public  interface OnIdSelectedByClickListener {
    public void OnClick(Object object);
}
