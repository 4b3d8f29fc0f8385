package com.prilanor.rocketagentapp.utils;

/* Business codes shared with the server: payment modes, InstantPay service types and the extra
 * fields asked for per landline operator, gas provider and electricity board.
 */
public class Constants {

    /* Order matters: BalanceRequestFragment shows the branch (0), cheque/DD (1) or transaction id (2, 3) fields by position. */
    public static final String[] ARRAY_PAYMENT_REQUEST_MODE = {"Cash Deposit", "Cheque/DD", "NEFT/RTGS", "IMPS"};

    public enum INSTANT_SERVICE_TYPE {
        GAS("GAS"),
        ELECTRICITY("ELC"),
        INSURANCE("INS"),
        DTH_CONNECTION("DTH"),
        GAS_ELEX("GAS_ELC");

        public final String type;

        INSTANT_SERVICE_TYPE(String type) {
            this.type = type;
        }
    }

    /* optional1: label of the extra account field (null: none); optional2: "-"-separated connection
     * type codes in the order of R.array.arr_landline_connection_type after its prompt (null: none). */
    public enum LANDLINE {
        BSNL(41, "Account Number", "LLI-LLC"),
        AIRTEL(42, null, null),
        MTNL_DELHI(43, "CA Number", null);

        public final int code;
        public final String optional1;
        public final String optional2;

        LANDLINE(int code, String optional1, String optional2) {
            this.code = code;
            this.optional1 = optional1;
            this.optional2 = optional2;
        }

        public static LANDLINE fromCode(int code) {
            for (LANDLINE l : values()) {
                if (l.code == code) return l;
            }
            return null;
        }
    }

    /* Named by provider key. desc: hint of the account field; optional1: label of the extra field (null: none). */
    public enum GAS {
        IGL("Customer ID (10 digits)", null),
        MGL("CA Number (12 digits)", null),
        GUJ("Service Number", null);

        public final String desc;
        public final String optional1;

        GAS(String desc, String optional1) {
            this.desc = desc;
            this.optional1 = optional1;
        }

        public static GAS fromName(String name) {
            for (GAS g : values()) {
                if (g.name().equals(name)) return g;
            }
            return null;
        }
    }

    /* Named by provider key. desc: hint of the account field; optional1/optional2: labels of the extra fields (null: none). */
    public enum ELECTRICITY {
        BRE("CA Number (9 digits)", null, null),
        TPD("Contract Account Number", null, null),
        MSE("Consumer Number", "Billing Unit", null);

        public final String desc;
        public final String optional1;
        public final String optional2;

        ELECTRICITY(String desc, String optional1, String optional2) {
            this.desc = desc;
            this.optional1 = optional1;
            this.optional2 = optional2;
        }

        public static ELECTRICITY fromName(String name) {
            for (ELECTRICITY e : values()) {
                if (e.name().equals(name)) return e;
            }
            return null;
        }
    }
}
