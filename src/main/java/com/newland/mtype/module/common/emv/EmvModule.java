/*
 * EMV kernel module that keeps AID and CA public key tables, filled either from config objects or
 * from raw data sources. Each table change reports a boolean result. CA keys are addressed by RID
 * and index, and AIDs by their bytes. A transaction runs through the controller returned for a
 * listener. getAccountInfo reads the tags it is given, such as the set that
 * EmvCardInfo.getRelativeTags yields.
 */
package com.newland.mtype.module.common.emv;

import android.content.Context;

import com.newland.mtype.Module;

import java.util.List;
import java.util.Set;

/** The EMV/PBOC kernel of the device: its AID and CA key tables and the card transaction. */
public interface EmvModule extends Module {
    void initEmvModule(Context context);

    EmvCardInfo getAccountInfo(Set<Integer> tags);

    EmvTagRef getSystemSupportTagRef(int tag);

    void setOnlinePinConfig(OnlinePinConfig config);

    void setPBOCEncryConfig(PBOCEncryConfig config);

    boolean addAID(AIDConfig aidConfig);

    boolean addAIDWithDataSource(byte[] dataSource);

    boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey);

    boolean addCAPublicKeyWithDataSource(byte[] dataSource);

    boolean clearAllAID();

    boolean clearAllCAPublicKey();

    boolean clearAllCAPublicKey(byte[] rid);

    boolean clearCAPublicKeyByRid(byte[] rid);

    boolean deleteAID(byte[] aid);

    boolean deleteCAPublicKey(byte[] rid, int index);

    List<AIDConfig> fetchAllAID();

    AIDConfig fetchSpecifiedAID(byte[] aid);

    CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index);

    EmvTransController getEmvTransController(EmvControllerListener listener);

    boolean setTrmnlParams(TerminalConfig config);
}
