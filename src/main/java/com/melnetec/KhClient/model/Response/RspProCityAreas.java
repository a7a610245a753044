/*
 * Serializable region tree: each node has an ID, Name, Type and a list of child nodes.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class RspProCityAreas implements Serializable {

    public ArrayList<RspProCityArea> ProCityAreas;

    public class RspProCityArea implements Serializable,Comparable{
        public String ID;
        public String Name;
        public String Type;
        public ArrayList<RspProCityArea> ChildNodes;

        @Override
        public int compareTo(Object o) {
            RspProCityArea cityArea = (RspProCityArea) o;
            // Orders by Name alone with String's natural ordering, so same-named areas compare as
            // equal.
            return this.Name.compareTo(cityArea.Name);
        }
    }
}
