package com.quadarix.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Each builder fills {name} placeholders through MPUriTemplate, and every URL ends in &v=7. A
 * placeholder written into the template must have a matching key in params.
 */
class SyncUrls {
    /**
     * Returns the URL for requesting the DataSet from the Services
     */
    static String getDatasetUrl(String solutionId, Collection<String> filterVenueIdList, String preferredLanguage) {

        // This string requires URL formatting
        StringBuilder url = new StringBuilder(
                "https://api.venuedata.example/sync/dataset" +
                        "?solutionId=" + "{solutionId}");

        HashMap<String, String> params = new HashMap<>(2);
        params.put("solutionId", solutionId);

        // A null language omits the lr parameter entirely here. The other builders always include
        // lr.
        if (preferredLanguage != null) {
            url.append("&lr=").append("{lang}");
            params.put("lang", preferredLanguage);
        }

        // Add the venue ids to filter the dataset by; an empty list adds an empty venueIds parameter.
        if (filterVenueIdList != null) {
            // A null list omits venueIds entirely. An empty list adds a bare "&venueIds=", and ids
            // ["a","b"] add "&venueIds=a&venueIds=b".
            if (filterVenueIdList.isEmpty()) {
                url.append("&venueIds=");
            } else {
                for (String venueId : filterVenueIdList) {
                    // Venue ids go straight into the template text rather than through params.
                    url.append("&venueIds=").append(venueId);
                }
            }
        }

        url.append("&v=7");

        return new MPUriTemplate(url.toString()).generate(params);
    }

    /**
     * Returns the URL for requesting the derived geometry type GeoJSON data from the Services
     */
    static String getDerivedGeometryUrl(String geometryType, String solutionId, String venueId) {
        String url;
        // This string requires URL formatting before use
        if (venueId != null) {
            url = "https://api.venuedata.example/sync/derivedgeometry" +
                        "?solutionId=" + "{solutionId}" +
                        "&geometryTypes=" + "{geometryType}" +
                        "&venueId=" + "{venueId}";
        } else {
            url = "https://api.venuedata.example/sync/derivedgeometry" +
                        "?solutionId=" + "{solutionId}" +
                        "&geometryTypes=" + "{geometryType}";
        }

        url = url + "&v=7";

        HashMap<String,String> params = new HashMap<>(1);
        MPUriTemplate t = new MPUriTemplate(url);
        if (venueId != null) {
            params.put("venueId", venueId);
        }
        params.put("solutionId", solutionId);
        params.put("geometryType", geometryType);
        return t.generate(params);
    }


    /**
     * Returns the URL for requesting the App User Roles data from the Services
     */
    static String getAppUserRolesUrl(String solutionId, String preferredLanguage) {
        // This string requires URL formatting before use
        String url = "https://api.venuedata.example/sync/appuserroles" +
                "?solutionId=" + "{solutionId}" +
                "&lr=" + "{lang}";

        url = url + "&v=7";

        HashMap<String,String> params = new HashMap<>(2);

        MPUriTemplate t = new MPUriTemplate(url);
        params.put("solutionId", solutionId);
        params.put("lang", preferredLanguage);
        return t.generate(params);
    }

    /**
     * Returns the URL for requesting the venues data from the Services
     */
    static String getVenuesUrl(String solutionId, String preferredLanguage) {
        // This string requires URL formatting before use
        String url = "https://api.venuedata.example/sync/venues" +
                "?solutionId=" + "{solutionId}" +
                "&lr=" + "{lang}";

        url = url + "&v=7";

        HashMap<String,String> params = new HashMap<>(2);

        MPUriTemplate t = new MPUriTemplate(url);
        params.put("solutionId", solutionId);
        params.put("lang", preferredLanguage);
        return t.generate(params);
    }

    /**
     * Returns the URL for requesting the graph data from the Services
     */
    static String getGraphUrl(String solutionId, String preferredLanguage, String venueId) {

        String url;

        // This string requires URL formatting before use
        if (venueId != null) {
            url = "https://api.venuedata.example/sync/graph" +
                        "?solutionId=" + "{solutionId}" +
                        "&lr=" + "{lang}" +
                        "&venueId=" + "{venueId}";

        } else {
            url = "https://api.venuedata.example/sync/graph" +
                        "?solutionId=" + "{solutionId}" +
                        "&lr=" + "{lang}";
        }
        url = url + "&v=7";

        HashMap<String,String> params = new HashMap<>(2);

        MPUriTemplate t = new MPUriTemplate(url);
        if (venueId != null) {
            params.put("venueId", venueId);
        }
        params.put("solutionId", solutionId);
        params.put("lang", preferredLanguage);
        return t.generate(params);
    }

    /**
     * Returns the URL for requesting the route layer data from the Services
     */
    static String getRouteLayerUrl(String solutionId, String preferredLanguage, String venueId) {

        String url;

        // This string requires URL formatting before use
        if (venueId != null) {
            url = "https://api.venuedata.example/sync/routelayer" +
                        "?solutionId=" + "{solutionId}" +
                        "&lr=" + "{lang}" +
                        "&venueId=" + "{venueId}";

        } else {
            url = "https://api.venuedata.example/sync/routelayer" +
                        "?solutionId=" + "{solutionId}" +
                        "&lr=" + "{lang}";
        }
        url = url + "&v=7";

        HashMap<String,String> params = new HashMap<>(2);

        MPUriTemplate t = new MPUriTemplate(url);
        if (venueId != null) {
            params.put("venueId", venueId);
        }
        params.put("solutionId", solutionId);
        params.put("lang", preferredLanguage);
        return t.generate(params);
    }

    /**
     * Returns the URL for requesting the categories data from the Services
     */
    static String getCategoriesUrl(String solutionId, String preferredLanguage) {
        // This string requires URL formatting before use
        String url = "https://api.venuedata.example/sync/categories" +
                "?solutionId=" + "{solutionId}" +
                "&lr=" + "{lang}";

        url = url + "&v=7";

        HashMap<String,String> params = new HashMap<>(1);

        MPUriTemplate t = new MPUriTemplate(url);
        params.put("solutionId", solutionId);
        params.put("lang", preferredLanguage);
        return t.generate(params);

    }

    /**
     * Returns the URL for requesting the buildings and floors data from the Services
     */
    static String getBuildingsUrl(String solutionId, String preferredLanguage, String venueId) {
        String url;
        // This string requires URL formatting before use
        if (venueId != null) {
            url = "https://api.venuedata.example/sync/buildings" +
                        "?solutionId=" + "{solutionId}" +
                        "&lr=" + "{lang}" +
                        "&venueId=" + "{venueId}";
        } else {
            url = "https://api.venuedata.example/sync/buildings" +
                        "?solutionId=" + "{solutionId}" +
                        "&lr=" + "{lang}";
        }
        url = url + "&v=7";

        MPUriTemplate t = new MPUriTemplate(url);
        HashMap<String,String> params = new HashMap<>(2);
        if (venueId != null) {
            params.put("venueId", venueId);
        }
        params.put("solutionId", solutionId);
        params.put("lang", preferredLanguage);
        return t.generate(params);
    }

    /**
     * Returns the URL for requesting the locations data from the Services.
     */
    static String getLocationsUrl(String solutionId, String preferredLanguage, List<MPUserRole> appUserRoles, String venueId) {
        // This string requires URL formatting before use
        String url;
        // Four templates cover the combinations of role filter and venue. An empty role list
        // counts as no roles, so appUserRoleIds is left out.
        if (appUserRoles != null && !appUserRoles.isEmpty() && venueId != null) {
            url = "https://api.venuedata.example/sync/locations" +
                        "?solutionId=" + "{solutionId}" +
                        "&lr=" + "{lang}" +
                        "&appUserRoleIds=" + "{appUserRoleIds}" +
                        "&venueId=" + "{venueId}";
        } else if (appUserRoles != null && !appUserRoles.isEmpty()) {
            url = "https://api.venuedata.example/sync/locations" +
                        "?solutionId=" + "{solutionId}" +
                        "&lr=" + "{lang}" +
                        "&appUserRoleIds=" + "{appUserRoleIds}";

        } else if (venueId != null) {
            url = "https://api.venuedata.example/sync/locations" +
                        "?solutionId=" + "{solutionId}" +
                        "&lr=" + "{lang}" +
                        "&venueId=" + "{venueId}";
        } else {
            url = "https://api.venuedata.example/sync/locations" +
                        "?solutionId=" + "{solutionId}" +
                        "&lr=" + "{lang}";
        }

        url = url + "&v=7";

        // The map capacity is only an initial size hint; it does not limit the number of entries.
        HashMap<String,String> params = new HashMap<>(2);
        MPUriTemplate t = new MPUriTemplate(url);
        // Role keys are joined with commas, so keys "a" and "b" give "a,b". A non-null empty list
        // puts an empty value whose placeholder is absent from the template.
        if (appUserRoles != null) {
            StringBuilder roleParam = new StringBuilder();
            for (MPUserRole role : appUserRoles) {
                if (roleParam.length() == 0) {
                    roleParam.append(role.getKey());
                } else {
                    roleParam.append(",").append(role.getKey());
                }
            }
            params.put("appUserRoleIds", roleParam.toString());
        }
        if (venueId != null) {
            params.put("venueId", venueId);
        }
        params.put("solutionId", solutionId);
        params.put("lang", preferredLanguage);
        return t.generate(params);
    }

    /**
     * Returns the URL for requesting the app config data from the Services
     */
    static String getAppConfigUrl(String solutionId, String preferredLanguage) {
        // This string requires URL formatting before use
        String url = "https://api.venuedata.example/sync/appconfig" +
                "?solutionId=" + "{solutionId}" +
                "&lr=" + "{lang}";

        url = url + "&v=7";

        HashMap<String,String> params = new HashMap<>(2);
        MPUriTemplate t = new MPUriTemplate(url);
        params.put("solutionId", solutionId);
        params.put("lang", preferredLanguage);
        return t.generate(params);
    }

    /**
     * Returns the URL for requesting the Solution Info data from the Services
     */
    static String getSolutionsUrl(String solutionId) {
        // This string requires URL formatting before use
        String url = "https://api.venuedata.example/sync/solutions" +
                "?solutionId=" + "{solutionId}";

        url = url + "&v=7";

        HashMap<String,String> params = new HashMap<>(1);
        MPUriTemplate t = new MPUriTemplate(url);
        params.put("solutionId", solutionId);
        return t.generate(params);
    }

}
