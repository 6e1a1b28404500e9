/*
 * A two-level region model for a picker. Each JsonBean is a named top-level entry holding a list
 * of CityBean entries, and each CityBean holds a name and a list of area strings.
 */
package com.syvonix.finocustomerservice.model;

import java.util.List;

import com.bigkoo.pickerview.model.IPickerViewData;

public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    public void setCityList(List<CityBean> city) {
        this.city = city;
    }

    /**
     * The picker text is the name alone, so an entry with a null name shows null text.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean{
        private String name;
        private List<String> area;

        public String getName(){
            return name;
        }

        public List<String> getArea(){
            return area;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
