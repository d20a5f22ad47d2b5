/*
 * Lazily creates one shared FirebaseF2PPrices, exposed through an interface for price lookup,
 * connecting, the URL and reloading.
 */
package com.ralverex.firebase;

public class PricesProvider{
    private static F2PPrices instance;

    public static F2PPrices getInstance(){
        if (instance == null){
            instance =  new FirebaseF2PPrices();
        }
        return instance;
    }

    public interface F2PPrices{
        int getPrice(String name);

        void connect();

        String getUrl();

        void reload();
    }
}
