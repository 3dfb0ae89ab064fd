/*
 * DepartmentBean subtype that ContentSelectAdapter shows with the own-department label and icon.
 */
package com.evvalio.modules.choosepersonmodule.model;

public class MyDepartment extends DepartmentBean {
}
