// Stand-in for the publisher SDK's game role record.
package com.wellevia.global.core.bean;

public class RoleBean {
}
