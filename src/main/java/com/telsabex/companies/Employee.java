/*
 * Plain data holder for one employee, including wage and join date.
 */
package com.telsabex.companies;

import java.time.LocalDate;

public class Employee {
    public String name;
    public String company;
    public String rank;
    public int wage;
    public LocalDate joinDate;
}
