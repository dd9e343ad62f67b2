// Part of the backend replacement: a stand-in for the app's real backend, which can't be reached.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.arr;
import static backend.Backend.err;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.str;

/** Vendor accounts, onboarding steps, profile, catalogues, chat token and address suggestions. */
final class Accounts {
    static final class Account {
        String id, email, password, token, sin = "", stripeKey, points = "0", creditsBalance = "0.00", manageUrl = "";
        boolean emailVerified, phoneVerified, adminVerified;
        int enableWhiteJobs = 1, showCredits = 0, manageEnabled = 0;
        JsonObject personal, business, bank;   // null until that onboarding step is submitted
        List<String> serviceIds;               // null until the services step is submitted
        List<String> cityIds = new ArrayList<>();
        String docFront = "", docBack = "";
        final List<JsonObject> notifications = new ArrayList<>();
        final List<JsonObject> linksSent = new ArrayList<>();

        boolean complete() {
            return personal != null && business != null && serviceIds != null && bank != null && !docFront.isEmpty() && !docBack.isEmpty();
        }
    }

    static final String[] PERSONAL = {"first_name", "last_name", "phone", "image_url", "unit", "area", "city", "province", "postal"};
    static final String[] BUSINESS = {"business_name", "business_number", "hst_number", "unit", "area", "city", "province", "postal", "business_type", "company_logo"};
    static final String[] BANK = {"name", "address", "bank_name", "account_number", "institution_number", "transit_number", "deposit_form"};

    static final List<Account> ACCOUNTS = new ArrayList<>();
    static final List<JsonObject> SERVICES = new ArrayList<>();
    static final List<String> SERVICE_REQUESTS = new ArrayList<>();
    static final List<String> ADDRESSES = new ArrayList<>();
    static final List<String> PASSWORD_RESETS = new ArrayList<>();
    static JsonArray cities = new JsonArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {}

    static void routes(Map<String, Backend.Endpoint> m) {
        m.put("doLogin", Accounts::doLogin);
        m.put("doCreateAccount", Accounts::doCreateAccount);
        m.put("doForgotPassword", Accounts::doForgotPassword);
        m.put("getVendorProfile", Accounts::getVendorProfile);
        m.put("doCreatePersonalInfo", Accounts::doCreatePersonalInfo);
        m.put("doCreateBusinessInfo", Accounts::doCreateBusinessInfo);
        m.put("doCreatePaymentInfo", Accounts::doCreatePaymentInfo);
        m.put("doCreateVerifyDocument", Accounts::doCreateVerifyDocument);
        m.put("getAllCities", r -> ok("", cities.deepCopy()));
        m.put("getAllServices", Accounts::getAllServices);
        m.put("doCreateServiceInfo", Accounts::doCreateServiceInfo);
        m.put("doRequestNewService", Accounts::doRequestNewService);
        m.put("getVendorStipeKeys", r -> ok("", obj("stripe_publishable_key", vendor(r).stripeKey)));
        m.put("generateAccessToken", Accounts::generateAccessToken);
    }

    static Account byEmail(String email) {
        for (Account a : ACCOUNTS) if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) return a;
        return null;
    }

    static Account byId(String id) {
        for (Account a : ACCOUNTS) if (a.id.equals(id)) return a;
        return null;
    }

    /** The calling vendor: by vendor_id, else by the access_token header. */
    static Account vendor(Backend.Req r) {
        Account a = byId(r.s("vendor_id"));
        if (a == null && !r.token.isEmpty()) for (Account b : ACCOUNTS) if (b.token.equals(r.token)) a = b;
        if (a == null) throw new IllegalArgumentException("Unknown vendor, please log in again");
        return a;
    }

    private static Account newAccount(String id, String email, String password) {
        Account a = new Account();
        a.id = id;
        a.email = email;
        a.password = password;
        byte[] t = new byte[16];
        RANDOM.nextBytes(t);
        StringBuilder hex = new StringBuilder();
        for (byte b : t) hex.append(String.format("%02x", b));
        a.token = hex.toString();
        // The key is built from the account id, so unlike a publishable key issued by Stripe it
        // cannot be used with Stripe's API.
        a.stripeKey = "pk_test_vendor" + id;
        ACCOUNTS.add(a);
        return a;
    }

    // ---------------------------------------------------------------- profile views

    /** The section with every key the app reads, "" where nothing was submitted. */
    private static JsonObject section(JsonObject stored, String[] keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(stored, k));
        return o;
    }

    private static JsonObject personalData(Account a) {
        JsonObject o = section(a.personal, PERSONAL);
        o.addProperty("sin", a.sin);
        return o;
    }

    private static JsonObject serviceInfo(Account a) {
        JsonArray names = new JsonArray();
        List<String> ids = a.serviceIds == null ? List.of() : a.serviceIds;
        for (String id : ids) for (JsonObject s : SERVICES) if (str(s, "id").equals(id)) names.add(str(s, "service_name"));
        return obj("service_ids", String.join(",", ids), "serviceNames", names, "city_ids", String.join(",", a.cityIds));
    }

    private static JsonObject bankInfo(Account a) {
        JsonObject o = section(a.bank, BANK);
        o.addProperty("sin", a.sin);
        return o;
    }

    private static JsonObject documents(Account a) {
        return obj("document_front_side", a.docFront, "document_back_side", a.docBack);
    }

    private static String flag(boolean b) { return b ? "1" : "0"; }

    private static JsonObject getVendorProfile(Backend.Req r) {
        Account a = vendor(r);
        JsonObject p = personalData(a);
        p.addProperty("email", a.email);
        p.addProperty("points_url", Backend.WEB_BASE + "points/" + a.id);
        p.addProperty("credits_url", Backend.WEB_BASE + "credits/" + a.id);
        p.addProperty("enterprise_management_enabled", a.manageEnabled);
        p.addProperty("enterprise_management_url", a.manageUrl);
        p.addProperty("enable_white_jobs", a.enableWhiteJobs);
        p.addProperty("show_credits", a.showCredits);
        p.addProperty("credits_balance", a.creditsBalance);
        p.addProperty("email_verified", flag(a.emailVerified));
        p.addProperty("phone_verified", flag(a.phoneVerified));
        p.addProperty("admin_verified", flag(a.adminVerified));
        return obj("status", "success", "message", "", "personal_info", p, "business_info", section(a.business, BUSINESS),
                "service_info", serviceInfo(a), "bank_info", bankInfo(a), "document_info", documents(a));
    }

    // ---------------------------------------------------------------- sign up, login

    private static JsonObject doCreateAccount(Backend.Req r) {
        String email = r.s("email"), password = r.s("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("Please enter a valid email address");
        if (password.isEmpty()) return err("Please enter a password");
        if (!password.equals(r.s("re_password"))) return err("Passwords do not match");
        if (byEmail(email) != null) return err("Email already registered");
        int next = 1;
        for (Account a : ACCOUNTS) next = Math.max(next, Integer.parseInt(a.id) + 1);
        Account a = newAccount(String.valueOf(next), email, password);
        return ok("Account created", obj("id", a.id, "access_token", a.token));
    }

    private static JsonObject doLogin(Backend.Req r) {
        Account a = byEmail(r.s("email"));
        if (a == null || !a.password.equals(r.s("password"))) return err("Invalid email or password");
        if (!a.complete()) {
            return ok("Please complete your profile", obj("status", "incomplete", "access_token", a.token, "id", a.id,
                    "personal_data", a.personal == null ? new JsonObject() : personalData(a),
                    "company_data", a.business == null ? new JsonObject() : section(a.business, BUSINESS),
                    "service_data", a.serviceIds == null ? new JsonObject() : serviceInfo(a),
                    "bank_data", a.bank == null ? new JsonObject() : bankInfo(a),
                    "document_data", a.docFront.isEmpty() && a.docBack.isEmpty() ? new JsonObject() : documents(a)));
        }
        return ok("Login successful", obj("status", "complete", "access_token", a.token, "id", a.id, "email", a.email,
                "first_name", str(a.personal, "first_name"), "image_url", str(a.personal, "image_url"),
                "email_verified", flag(a.emailVerified), "phone_verified", flag(a.phoneVerified), "admin_verified", flag(a.adminVerified)));
    }

    private static JsonObject doForgotPassword(Backend.Req r) {
        Account a = byEmail(r.s("email"));
        if (a == null) return err("No account found for this email");
        PASSWORD_RESETS.add(a.email);
        return ok("Password reset instructions were sent to " + a.email, (JsonElement) null);
    }

    // ---------------------------------------------------------------- onboarding steps

    private static JsonObject fields(Backend.Req r, String[] keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, r.s(k));
        return o;
    }

    private static JsonObject doCreatePersonalInfo(Backend.Req r) {
        Account a = vendor(r);
        if (r.s("first_name").isEmpty()) return err("Please enter your first name");
        JsonObject p = fields(r, PERSONAL);
        p.addProperty("image_url", Backend.storeOr(r.file("profile_image"), str(a.personal, "image_url")));
        a.personal = p;
        a.sin = r.s("sin");
        return ok("Your personal info has been saved", personalData(a));
    }

    private static JsonObject doCreateBusinessInfo(Backend.Req r) {
        Account a = vendor(r);
        if (r.s("business_name").isEmpty()) return err("Please enter your business name");
        JsonObject b = fields(r, BUSINESS);
        b.addProperty("company_logo", Backend.storeOr(r.file("company_logo"), str(a.business, "company_logo")));
        a.business = b;
        return ok("Your company info has been saved", section(b, BUSINESS));
    }

    private static JsonObject doCreatePaymentInfo(Backend.Req r) {
        Account a = vendor(r);
        if (r.s("account_number").isEmpty()) return err("Please enter your account number");
        JsonObject b = fields(r, BANK);
        b.addProperty("deposit_form", Backend.storeOr(r.file("deposit_form"), str(a.bank, "deposit_form")));
        a.bank = b;
        if (!r.s("sin").isEmpty()) a.sin = r.s("sin");
        return ok("Your payment details have been saved", bankInfo(a));
    }

    private static JsonObject doCreateVerifyDocument(Backend.Req r) {
        Account a = vendor(r);
        a.docFront = Backend.storeOr(r.file("document_fs"), a.docFront);
        a.docBack = Backend.storeOr(r.file("document_bs"), a.docBack);
        if (a.docFront.isEmpty() || a.docBack.isEmpty()) return err("Please upload both sides of your ID document");
        return ok("Document uploaded successfully", documents(a));
    }

    private static JsonObject getAllServices(Backend.Req r) {
        List<JsonObject> sorted = new ArrayList<>(SERVICES);
        sorted.sort(Comparator.comparing(s -> str(s, "service_name").toLowerCase(Locale.ROOT)));
        return ok("", arr(sorted));
    }

    private static JsonObject doCreateServiceInfo(Backend.Req r) {
        Account a = vendor(r);
        List<String> ids = new ArrayList<>();
        for (String id : r.s("service_ids").split(",")) {
            id = id.trim();
            if (id.isEmpty() || ids.contains(id)) continue;
            boolean known = false;
            for (JsonObject s : SERVICES) known |= str(s, "id").equals(id);
            if (!known) return err("Unknown service " + id);
            ids.add(id);
        }
        if (ids.isEmpty()) return err("Please select at least one service");
        List<String> cities = new ArrayList<>();
        for (String id : r.s("city_ids").split(",")) {
            id = id.trim();
            if (id.isEmpty() || cities.contains(id)) continue;
            if (!knownCityIds().contains(id)) return err("Unknown city " + id);
            cities.add(id);
        }
        a.serviceIds = ids;
        if (!cities.isEmpty()) a.cityIds = cities;   // the profile's edit screen sends services only
        return ok("Services saved", serviceInfo(a));
    }

    /** The ids of every city in the getAllCities tree. */
    private static List<String> knownCityIds() {
        List<String> ids = new ArrayList<>();
        for (JsonElement g : cities) for (JsonElement rg : g.getAsJsonObject().getAsJsonArray("Region"))
            for (JsonElement c : rg.getAsJsonObject().getAsJsonArray("City")) ids.add(str(c.getAsJsonObject(), "id"));
        return ids;
    }

    private static JsonObject doRequestNewService(Backend.Req r) {
        Account a = vendor(r);
        String name = r.s("service_name");
        if (name.isEmpty()) return err("Please enter a service name");
        for (JsonObject s : SERVICES) if (str(s, "service_name").equalsIgnoreCase(name)) return err(name + " is already in the service list");
        SERVICE_REQUESTS.add(a.id + ": " + name);
        return ok("Your request for \"" + name + "\" has been sent for review", (JsonElement) null);
    }

    // ---------------------------------------------------------------- chat token, address suggestions

    /**
     * Plain tokens, which the chat stand-in reads as the identity: the vendor's id for its own jobs and, when the
     * vendor has online (blue) jobs, its email for them, the second identity the app counts as the vendor's.
     */
    private static JsonObject generateAccessToken(Backend.Req r) {
        Account a = byId(r.s("identity"));
        if (a == null) return err("No chat found for this account");
        boolean online = false;
        for (Jobs.Job j : Jobs.jobsOf(a)) online |= j.type.equals("blue");
        return obj("status", "success", "message", "", "token", a.id, "online_jobs_token", online ? a.email : "");
    }

    /** Stand-in for the places autocomplete service: the known addresses containing the input. */
    static JsonObject autocomplete(Backend.Req r) {
        String in = r.s("input").toLowerCase(Locale.ROOT);
        JsonArray predictions = new JsonArray();
        // Only the seeded addresses are matched, by case-insensitive substring and at most five of
        // them, whereas the places autocomplete service predicts from its own place data. The
        // status values and the predictions list of description objects follow that service's JSON
        // reply.
        if (!in.isEmpty()) for (String s : ADDRESSES) if (s.toLowerCase(Locale.ROOT).contains(in) && predictions.size() < 5) predictions.add(obj("description", s));
        return obj("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    // ---------------------------------------------------------------- seed

    static void seed(JsonObject seed) {
        for (JsonElement s : seed.getAsJsonArray("services")) SERVICES.add(s.getAsJsonObject());
        cities = seed.getAsJsonArray("cities");
        for (JsonElement s : seed.getAsJsonArray("addresses")) ADDRESSES.add(s.getAsString());
    }

    static Account seedVendor(JsonObject o) throws Exception {
        Account a = newAccount(str(o, "id"), str(o, "email"), str(o, "password"));
        a.emailVerified = a.phoneVerified = a.adminVerified = o.get("verified").getAsBoolean();
        a.points = str(o, "points");
        a.creditsBalance = str(o, "credits_balance");
        a.showCredits = o.get("show_credits").getAsInt();
        a.enableWhiteJobs = o.get("enable_white_jobs").getAsInt();
        a.manageEnabled = o.get("enterprise_management_enabled").getAsInt();
        a.manageUrl = str(o, "enterprise_management_url");
        a.stripeKey = str(o, "stripe_publishable_key");
        a.sin = str(o, "sin");
        a.personal = o.getAsJsonObject("personal");
        a.personal.addProperty("image_url", Backend.seedFile(str(a.personal, "image_url")));
        a.business = o.getAsJsonObject("business");
        a.business.addProperty("company_logo", Backend.seedFile(str(a.business, "company_logo")));
        a.bank = o.getAsJsonObject("bank");
        a.serviceIds = new ArrayList<>();
        for (JsonElement id : o.getAsJsonArray("service_ids")) a.serviceIds.add(id.getAsString());
        a.docFront = Backend.seedFile(str(o.getAsJsonObject("document"), "document_front_side"));
        a.docBack = Backend.seedFile(str(o.getAsJsonObject("document"), "document_back_side"));
        return a;
    }
}
