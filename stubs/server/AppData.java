/*
 * Stand-in: the seeded data set of the app's server (AppServer): users, operators, plans, bill
 * providers, banks and accounts, bills and policies. The README lists the same values.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppData {

    private AppData() {
    }

    /** Placeholder names, equal to the app's spinner-prompt strings (val_*). */
    static final String SELECT_PROVIDER = "Select Service Provider";
    static final String SELECT_STB = "Select Set Top Box";
    static final String SELECT_PACKAGE = "Select Package";
    static final String SELECT_BOARD = "Select Electricity Board";
    static final String SELECT_INSURER = "Select Insurance Company";

    /** Service type codes (the app's Constants.INSTANT_SERVICE_TYPE). */
    static final String GAS = "GAS", ELECTRICITY = "ELC", INSURANCE = "INS", DTH = "DTH", GAS_ELEX = "GAS_ELC";

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Operators by recharge type: {name, code, offline SMS code, commission %}. */
    static final Object[][] OPERATORS = {
            {"mobile", "Airtel", 1, "A", 3.0}, {"mobile", "Jio", 2, "RJ", 2.5}, {"mobile", "Vi", 3, "V", 3.5},
            {"mobile", "BSNL", 4, "B", 4.0},
            {"dth", "Tata Play", 11, "TP", 3.5}, {"dth", "Dish TV", 12, "DT", 3.5}, {"dth", "Airtel Digital TV", 13, "AD", 3.0},
            {"data", "Airtel Data", 21, "AC", 3.0}, {"data", "Jio Data", 22, "RC", 2.5},
            {"postpaid", "Airtel", 31, "AP", 1.0}, {"postpaid", "Vi", 32, "VP", 1.0},
            {"landline", "BSNL Landline", 41, "BL", 1.5}, {"landline", "Airtel Landline", 42, "AL", 1.5},
            {"landline", "MTNL Delhi", 43, "ML", 1.5},
    };

    /** Mobile number series: {first digits, operator code}. */
    static final Object[][] SERIES = {{"98", 1}, {"70", 2}, {"99", 3}, {"94", 4}};

    /** Plans: {operator code, circle code or "*" for every circle, plan_type, amount, validity, remark}. */
    static final Object[][] PLANS = {
            {1, "*", "Topup", "100.00", "NA", "Talktime Rs. 81.75"},
            {1, "*", "Unlimited", "299.00", "28 days", "Unlimited calls, 1.5 GB/day, 100 SMS/day"},
            {1, "*", "2G", "19.00", "1 day", "200 MB 2G data"},
            {1, "*", "3G/4G", "98.00", "Existing", "5 GB 4G data"},
            {1, "*", "Roaming", "131.00", "1 day", "International roaming pack"},
            {1, "DL", "Special", "155.00", "24 days", "Delhi circle: unlimited calls, 1 GB/day"},
            {1, "MH", "Special", "179.00", "28 days", "Maharashtra circle: unlimited calls, 2 GB"},
            {2, "*", "Unlimited", "239.00", "28 days", "Unlimited calls, 1.5 GB/day"},
            {2, "*", "Special", "666.00", "84 days", "Unlimited calls, 1.5 GB/day, JioCinema"},
            {2, "*", "3G/4G", "61.00", "Existing", "6 GB 4G data"},
            {3, "*", "Full Talktime", "500.00", "NA", "Talktime Rs. 500"},
            {3, "*", "Unlimited", "299.00", "28 days", "Unlimited calls, 1.5 GB/day"},
            {4, "*", "Topup", "50.00", "NA", "Talktime Rs. 39.37"},
            {4, "*", "Special", "187.00", "28 days", "Unlimited calls, 2 GB/day"},
    };

    /** Bill and insurance providers by type: {type, provider_key, name, description}. */
    static final String[][] PROVIDERS = {
            {GAS, "IGL", "Indraprastha Gas", "Customer ID (10 digits)"},
            {GAS, "MGL", "Mahanagar Gas", "CA Number (12 digits)"},
            {GAS, "GUJ", "Gujarat Gas", "Service Number"},
            {ELECTRICITY, "BRE", "BSES Rajdhani", "CA Number (9 digits)"},
            {ELECTRICITY, "TPD", "Tata Power Delhi", "Contract Account Number"},
            {ELECTRICITY, "MSE", "MSEDCL Maharashtra", "Consumer Number; Billing Unit as optional field"},
            {INSURANCE, "LIC", "Life Insurance Corporation", "Policy Number"},
            {INSURANCE, "HDL", "HDFC Life", "Policy Number"},
    };

    static String placeholder(String type) {
        return ELECTRICITY.equals(type) ? SELECT_BOARD : INSURANCE.equals(type) ? SELECT_INSURER : SELECT_PROVIDER;
    }

    /** Bills that can be fetched and paid: {provider_key, account, due amount}. */
    static final Object[][] BILLS = {
            {"IGL", "1000200030", 845.50}, {"MGL", "210000345678", 1290.00}, {"GUJ", "778899", 0.0},
            {"BRE", "100200300", 1450.00}, {"TPD", "600700800", 0.0}, {"MSE", "170010012345", 2310.75},
    };

    /** Insurance policies: {provider_key, policy number, holder}. */
    static final String[][] POLICIES = {
            {"LIC", "123456789", "RAVI KUMAR"}, {"HDL", "H00123456", "SITA DEVI"},
    };

    /** DTH connection providers: {provider_key, name, description, stb name, stb desc, {package key, name, mrp, margin %}...}. */
    static List<Map<String, Object>> dthConnections() {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(dth("", SELECT_PROVIDER, "", new Object[0][]));
        list.add(dth("TPN", "Tata Play New Connection", "HD and SD set top boxes", new Object[][]{
                {"Tata Play HD Box", "HD set top box with installation", "TPH1", "Hindi Basic HD", "1599", "6.0"},
                {"Tata Play SD Box", "SD set top box with installation", "TPS1", "Hindi Basic SD", "1299", "6.0"}}));
        list.add(dth("DTN", "Dish TV New Connection", "Dish NXT HD", new Object[][]{
                {"Dish NXT HD Box", "HD set top box", "DTH1", "Super Family HD", "1490", "5.0"}}));
        return list;
    }

    private static Map<String, Object> dth(String key, String name, String desc, Object[][] stbs) {
        List<Object> subs = new ArrayList<>();
        subs.add(o("sub_service_name", SELECT_STB, "sub_service_desc", "", "packages",
                Arrays.asList(o("package_name", SELECT_PACKAGE, "package_key", "", "package_mrp", "0", "package_desc", "", "margin", "0"))));
        for (Object[] s : stbs) {
            subs.add(o("sub_service_name", s[0], "sub_service_desc", s[1], "packages", Arrays.asList(
                    o("package_name", SELECT_PACKAGE, "package_key", "", "package_mrp", "0", "package_desc", "", "margin", "0"),
                    o("package_name", s[3], "package_key", s[2], "package_mrp", s[4], "package_desc", s[3] + " with 1 month", "margin", s[5]))));
        }
        return o("service_provider", name, "provider_key", key, "service_desc", desc, "sub_services", subs);
    }

    /** Banks for money transfer: {bank_code, name, ifsc_required, account_verification_available, modes}. */
    static final Object[][] DMR_BANKS = {
            {"HDFC", "HDFC Bank", true, true, "IMPS,NEFT"},
            {"SBIN", "State Bank of India", false, true, "IMPS,NEFT"},
            {"KKBK", "Kotak Mahindra Bank", true, false, "NEFT"},
    };

    /** Bank accounts the banks know: {account, bank_code, ifsc, holder, accepts credits}. */
    static final Object[][] ACCOUNTS = {
            {"50100012345678", "HDFC", "HDFC0000123", "RAVI KUMAR", true},
            {"30012345678", "SBIN", "SBIN0000456", "SITA DEVI", true},
            {"40012345678", "KKBK", "KKBK0000789", "AMIT SHAH", true},
            {"50100099999999", "HDFC", "HDFC0000123", "MOHAN LAL", false},
    };

    /** The company's accounts that agents and distributors deposit into for a balance request. */
    static List<Map<String, Object>> depositBanks() {
        return Arrays.asList(
                o("bank_name", "State Bank of India", "account_name", "Rocket Pay Services", "account_number", "30099887766", "ifsc_code", "SBIN0001234"),
                o("bank_name", "HDFC Bank", "account_name", "Rocket Pay Services", "account_number", "50200011223344", "ifsc_code", "HDFC0000555"));
    }

    /** White-label details by domain. */
    static final Map<String, Map<String, Object>> WHITE_LABELS = new LinkedHashMap<>();

    static {
        WHITE_LABELS.put("www.partner.example", o("api_status", true, "name", "Rocket Pay", "domain", "www.partner.example",
                "support_mobile", "5550100000", "support_email", "support@partner.example",
                "support_hours", "09:00-21:00", "address", "12 Market Road, New Delhi 110001"));
    }
}
