/*
 * Plain data holder for one company's fields, with its employees kept as a list of strings.
 */
package com.telsabex.companies;

import java.util.List;

public class Company {
    public String name;
    public String description;
    public String owner;
    public String wageType;
    public String hqLocation;
    public int hqTpCost;
    public String companyIsTrading;
    public int companyBankAmount;
    public List<String> employees;
}
