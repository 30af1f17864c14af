/*
 * Exposes the app's C2D_MESSAGE permission name as a constant for code.
 */
package in.velravio.dailygames;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="in.velravio.dailygames.gcm.permission.C2D_MESSAGE";
    }
}
