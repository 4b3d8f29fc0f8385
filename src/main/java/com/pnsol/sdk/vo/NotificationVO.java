package com.pnsol.sdk.vo;

import java.io.Serializable;

/** A receipt notification request. */
public class NotificationVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
