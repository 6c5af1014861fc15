package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

/** An inner call's answer: onNotify with its data, or onResult when it fails. */
public interface INTLInnerCallback<T> {
    void onNotify(T data);

    void onResult(INTLResult result);
}
