package com.evvalio.byod.portal.modellib.model;

/**
 * A company at the top of the address book; the lists show it as a department.
 */
public class Company extends DepartmentBean {
}
