package com.pnsol.sdk.vo;

import java.io.Serializable;

/** A file download request. */
public class FileRequestVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
