package com.sylavik.ensenyamentmasies;

/**
 * URLs and constants shared by the app.
 */
public final class CommonUtilities {

    /**
	* URL de registre al servidor
    */
    static final String SERVER_URL = "http://www.comunicats.example/app/register.php";
    
    /**
     * URL del llistat de comunicats en format XML
     */
    static final String XML_URL = "http://www.comunicats.example/app/xml_notificacions.php";
    /**
     * URL per actualitzar que el comunicat està llegit
     */
    static final String LLEGIT_URL = "http://www.comunicats.example/app/llegit.php";

    /**
     * URL del llistat de l'agenda en format XML
     */
    static final String XML_AGENDA_URL = "http://www.comunicats.example/app/xml_agenda.php";

	static final String RESPOSTA_URL = "http://www.comunicats.example/app/resposta.php";
  
    /**
     * Títol de les notificacions.
     */
 static final String TITOL_NOTIFICACIONS = "Escola Exemple";
    
}
