package app.tellero.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The vendor's saved services, read with Gson from the profile's "service_info" object.
 */
public class ServiceSelectedVo {

    /**
     * Starts empty, so input without this field leaves an empty list rather than null.
     */
    List<String> serviceNames = new ArrayList<>();

    public List<String> getServiceNames() {
        return serviceNames;
    }
}
