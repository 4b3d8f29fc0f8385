package com.newland.mtype.module.common.security;

/** The certificate model of an identification. */
public enum CertifiedModel {
    RSA, SM2
}
