package com.sylavik.ensenyamentmasies;

/**
 * Un centre, tal com el llisten get_centres.php i get_centres_usu.php.
 */
public class Category {

    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
