/*
 * Maps a facility or subject name to the drawable resource id of its logo by case-insensitive
 * substring tests, falling back to a default logo.
 */
package biz.fenmelio.app.vbs.util;

import biz.fenmelio.app.vbs.R;

public class IconTable {

    /**
     * The tests run in order and the first match wins, so a name containing two keys gets the
     * earlier one. A null name returns 0 rather than a drawable id.
     */
    public static int getFacilityLogo(String facility)
    {
        if (facility != null) {
            // Uppercasing lets the keys be written in capitals; for example, "dp world brisbane"
            // becomes "DP WORLD BRISBANE" and yields the dpworld logo.
            facility = facility.toUpperCase();
        }
        int resourceID;
        if (facility == null){
            resourceID=0;
        }
        else if (facility.contains("1-STOP")) {
            resourceID = R.drawable.logo;
        }
        else if (facility.contains("DP WORLD")) {
            resourceID = R.drawable.dpworld;
        }
        else if (facility.contains("PATRICK")) {
            resourceID = R.drawable.patrick;
        }
        else if (facility.contains("AUCKLAND")) {
            resourceID = R.drawable.poal;
        }
        else if (facility.contains("SYDNEY PORTS")) {
            resourceID = R.drawable.sydneyports;
        }
        else if (facility.contains("NAPIER")) {
            resourceID = R.drawable.napier;
        }
        else if (facility.contains("QUBE")) {
            resourceID = R.drawable.qube;
        }
        else if (facility.contains("FREMANTLE PORTS")) {
            resourceID = R.drawable.fremantle;
        }
        else if (facility.contains("MANILA INTL")||facility.contains("VICTORIA INTL")||facility.contains("ICT")) {
            resourceID = R.drawable.ictsi;
        }
        else if (facility.contains("ASIAN TERMINALS")) {
            resourceID = R.drawable.ati;
        }
        else if (facility.contains("LAEM CHABANG")) {
            resourceID = R.drawable.lcit;
        }
        else if (facility.contains("LYTTELTON")||facility.contains("LPC")) {
            resourceID = R.drawable.lpc;
        }
        else if (facility.startsWith("AAT")) {
            resourceID = R.drawable.aat;

        }

        else {
           resourceID = R.drawable.default_facility_logo;
        }
        return resourceID;

    }

    public static int getSubjectLogo(String subject){

        // Subjects share the facility mapping, so a subject naming a known facility gets that
        // facility's logo.
        return getFacilityLogo(subject);
    }
}
