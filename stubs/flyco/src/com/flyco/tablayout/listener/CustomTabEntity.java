// Stand-in for FlycoTabLayout's CustomTabEntity: the type under which the home screen keeps its tab
// entries (title and icons); nothing in the project reads them through this type.
package com.flyco.tablayout.listener;

/**
 * Declares no methods, unlike FlycoTabLayout's CustomTabEntity, which asks for a tab title and
 * selected and unselected icons.
 */
public interface CustomTabEntity {
}
