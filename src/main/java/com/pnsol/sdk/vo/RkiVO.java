package com.pnsol.sdk.vo;

import java.io.Serializable;

/** A remote key injection request. */
public class RkiVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
