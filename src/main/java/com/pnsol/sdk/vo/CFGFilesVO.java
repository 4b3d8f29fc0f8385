/*
 * Declares no fields beyond serialVersionUID, so instances carry no data.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** Reader configuration files. */
public class CFGFilesVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
