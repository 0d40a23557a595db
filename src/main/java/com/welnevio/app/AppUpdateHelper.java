/*
 * Declares no members; MainActivity holds a field of this type.
 */
package com.welnevio.app;

public class AppUpdateHelper {
}
