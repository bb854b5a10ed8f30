package com.sylavik.ensenyamentmasies;

public final class CommonUtilities {

	static final String RESPOSTA_URL = "http://www.school-portal.example/app_centre_comunicapp/resposta.php";

	static final String XML_URL = "http://www.school-portal.example/app_centre_comunicapp/xml_notificacions.php";

	static final String XML_AGENDA_URL = "http://www.school-portal.example/app_centre_comunicapp/xml_agenda.php";

	static final String SERVER_URL = "http://www.school-portal.example/app_centre_comunicapp/register.php";

	static final String LLEGIT_URL = "http://www.school-portal.example/app_centre_comunicapp/llegit.php";



	static final String TITOL_NOTIFICACIONS = "Centre Educatiu Exemple";



}
