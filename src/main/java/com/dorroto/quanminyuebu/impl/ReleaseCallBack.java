/*
 * Single-method callback that hands its implementer one boolean success flag.
 */
package com.dorroto.quanminyuebu.impl;

public interface ReleaseCallBack
{
    void isSuccess(boolean success);
}
