package com.evvalio.byod.portal.modellib.model;

/**
 * The signed-in user's own department; the lists show it with the "my department" label and icon.
 */
public class MyDepartment extends DepartmentBean {
}
