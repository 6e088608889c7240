package com.obsavel.videoeditor.gsonentity;

import java.util.ArrayList;

/**
 * Reply of the material list request: the base URL of the resources and the materials.
 */
public class MaterialResult {

    private String resource_url;
    private ArrayList<Material> materiallist;

    public String getResource_url() {
        return resource_url;
    }

    public ArrayList<Material> getMateriallist() {
        return materiallist;
    }
}
