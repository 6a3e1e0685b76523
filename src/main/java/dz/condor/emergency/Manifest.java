/*
 * Holds the MAPS_RECEIVE permission name as a string constant.
 */
package dz.condor.emergency;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="dz.condor.emergency.permission.MAPS_RECEIVE";
    }
}
