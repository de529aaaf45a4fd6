/*
 * Mirrors the reverse geocoding reply as nested lists: results hold address components, and each
 * component carries a name plus its types.
 */
package com.teldalia.kt.loc.data.response;

import java.util.List;

/**
 * Reverse geocoding reply; the city is the address component of type "locality".
 */
public class CurrentCityData {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private List<AddressComponentsBean> address_components;

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }

        public static class AddressComponentsBean {
            private String long_name;
            /**
             * A component may list several types, so finding the city means checking whether types
             * contains "locality", not comparing the whole list.
             */
            private List<String> types;

            public String getLong_name() {
                return long_name;
            }

            public List<String> getTypes() {
                return types;
            }
        }
    }
}
