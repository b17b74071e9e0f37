package com.valranix.alliance.util;

/**
 * Utility class that implements simple static conversion methods and provides some
 * definitions of important physical constants.
 */
public class UnitsUtil {
    /** Avagadro Constant, expressed in units of 1/mol. */
    public static final double N_AVAGADRO = 6.0221419947e+23;

    /** Boltzmann Constant, expressed in units of J/K. */
    public static final double K_BOLTZMANN = 1.380650324e-23;

    /** Planck Constant, expressed in units of J·s. */
    public static final double H_PLANCK = 6.6260687652e-34;

    /** Reduced Planck Constant, expressed in units of J·s. */
    public static final double H_PLANCK_RED = 1.0545715972483913e-34;

    /** Speed of Light, expressed in units of m/s. */
    public static final double C_LIGHT = 2.99792458e+8;

    /** Gas Constant, expressed in units of J/( mol·K). */
    public static final double R_GAS = 8.31447215;

    /** Faraday Constant, expressed in units of C/mol. */
    public static final double F_FARADAY = 96485.341539;

    /** Absolute zero in degrees Celsius. A temperature in kelvins (K) plus T_ABS is the
     * temperature in degrees Celsius. */
    public static final double T_ABS = -273.15;

    /** Electron charge, expressed in units of C. */
    public static final double Q_ELECTRON = -1.60217646263e-19;

    /** Electron Mass, expressed in units of kg. */
    public static final double M_ELECTRON = 9.1093818872e-31;

    /** Proton Mass, expressed in units of kg. */
    public static final double M_PROTON = 1.6726215813e-27;

    /** Neutron Mass, expressed in units of kg. */
    public static final double M_NEUTRON = 1.6749271613e-27;

    /** Vacuum Electric Permittivity, expressed in units of F/m. */
    public static final double EPSILON_0 = 8.8541878170e-12;

    /** Vacuum Magnetic Permeability, expressed in units of N/A^2. */
    public static final double MU_0 = 1.2566370614359172953850573533118e-6;

    /** Euler-Mascheroni Constant. */
    public static final double EULER_CONSTANT_GAMMA = 0.5772156649015627;

    /**
     * Only static members, so no instances.
     */
    private UnitsUtil() {
    }

    /**
     * Convert energy in electron volts to wavelength in nanometres.
     *
     * @param ev double The energy in electron volts.
     *
     * @return The wavelength in nanometres.
     */
    public static double evToNm(double ev) {
        // Photon energy E = h·c/λ, so λ = h·c/E. ev·|q| is the energy in joules, and dividing by h
        // gives the frequency. Then c/frequency is in metres, and ·1e9 turns it into nanometres.
        // Example: 1 eV gives about 1239.84 nm. An input of 0 gives Infinity rather than an
        // exception.
        return (C_LIGHT * 1e9) / (ev * (Q_ELECTRON * -1) / H_PLANCK);
    }

    /**
     * Convert wavelength in nanometres to energy in electron volts.
     *
     * @param nm double The wavelength in nanometres.
     *
     * @return The energy in electron volts.
     */
    public static double nmToEv(double nm) {
        // The two negative signs, -nm and the negative Q_ELECTRON, cancel. Example: 1239.84 nm
        // gives about 1 eV.
        return C_LIGHT / (-nm * 1e-9) * H_PLANCK / Q_ELECTRON;
    }

    /**
     * Convert molarity (mol/litre) to percentage weight by volume (grams/100ml).
     *
     * @param molar double The molarity.
     *
     * @param relWeight double The molecular weight.
     *
     * @return The percentage weight by volume (g/100ml).
     */
    public static double molarToPercentWeightByVol(double molar, double relWeight) {
        // mol/L times g/mol gives g/L, and /10 gives g/100ml. Example: 1 M with weight 58.44 gives
        // 5.844.
        return molar * relWeight / 10.0;
    }

    /**
     * Convert percentage weight by volume (grams/100ml) to molarity (mol/litre).
     *
     * @param perCent double The percentage weight by volume.
     *
     * @param relWeight double The molecular weight.
     *
     * @return The molarity.
     */
    public static double percentWeightByVolToMolar(double perCent, double relWeight) {
        return perCent * 10.0 / relWeight;
    }

	/**
	 * Convert Celsius to Kelvin
	 *
	 * @param celsius double Temperature in degrees Celsius
	 *
	 * @return Temperature in kelvins
	 */
    public static double celsiusToKelvin(double celsius) {
        // Subtracting the negative T_ABS adds 273.15. Example: 25 °C is 298.15 K.
        return celsius - T_ABS;
    }

	/**
	 * Convert Kelvin to Celsius
	 *
	 * @param kelvin double Temperature in kelvins
	 *
	 * @return Temperature in degrees Celsius
	 */
    public static double kelvinToCelsius(double kelvin) {
        return kelvin + T_ABS;
    }

	/**
	 * Convert Celsius to Fahrenheit
	 *
	 * @param celsius double Temperature in degrees Celsius
	 *
	 * @return Temperature in degrees Fahrenheit
	 */
    public static double celsiusToFahrenheit(double celsius) {
        // Example: 100 °C gives 212 °F, and -40 gives -40.
        return (1.8 * celsius) + 32.0;
    }

	/**
	 * Convert Fahrenheit to Celsius
	 *
	 * @param fahrenheit double Temperature in degrees Fahrenheit
	 *
	 * @return Temperature in degrees Celsius
	 */
    public static double fahrenheitToCelsius(double fahrenheit) {
        return (5.0 * (fahrenheit - 32.0)) / 9.0;
    }

	/**
	 * Convert thermal calories to Joules where 1 calorie = 4.1868 Joules
	 *
	 * @param calories double Energy in calories
	 *
	 * @return Energy in Joules
	 */
    public static double calorieToJoule(double calories) {
        return calories * 4.1868;
    }

	/**
	 * Convert Joules to thermal calories where 1 Joule = .23884 calories
	 *
	 * @param joules double Energy in Joules
	 *
	 * @return Energy in calories
	 */
    public static double jouleToCalorie(double joules) {
        // .23884 is rounded from 1/4.1868, so a round trip is not exact. 1 cal goes to 4.1868 J
        // and back to about 0.999975 cal.
        return joules * .23884;
    }

	/**
	 * Convert metric grams to imperial ounces
	 *
	 * @param grams double Mass in grams
	 *
	 * @return Mass in ounces
	 */
    public static double gramToOunce(double grams) {
        // Uses the same factor as ounceToGram, so the pair inverts up to floating-point rounding.
        return grams / 28.3459;
    }

	/**
	 * Convert imperial ounces to metric grams
	 *
	 * @param ounces double Mass in ounces
	 *
	 * @return Mass in grams
	 */
    public static double ounceToGram(double ounces) {
        return ounces * 28.3459;
    }

	/**
	 * Convert metric kilograms to imperial pounds
	 *
	 * @param kilograms double Mass in kilograms
	 *
	 * @return Mass in pounds
	 */
    public static double kgToPound(double kilograms) {
        return kilograms / .4536;
    }

	/**
	 * Convert imperial pounds to metric kilograms
	 *
	 * @param pounds double Mass in pounds
	 *
	 * @return Mass in kilograms
	 */
    public static double poundToKg(double pounds) {
        return pounds * .4536;
    }

	/**
	 * Convert metric kilograms to imperial tons
	 *
	 * @param kilograms double Mass in kilograms
	 *
	 * @return Mass in tons
	 */
    public static double kgToTon(double kilograms) {
        // 1016.05 kg per ton is shared with tonToKg.
        return kilograms / 1016.05;
    }

	/**
	 * Convert imperial tons to metric kilograms
	 *
	 * @param tons double Mass in tons
	 *
	 * @return Mass in kilograms
	 */
    public static double tonToKg(double tons) {
        return tons * 1016.05;
    }

	/**
	 * Convert metric millimetres to imperial inches
	 *
	 * @param mm double Length in millimetres
	 *
	 * @return Length in inches
	 */
    public static double millimetreToInch(double mm) {
        // The inch, foot and yard factors (25.4, .3048, .9144) are exact by definition.
        return mm / 25.4;
    }

	/**
	 * Convert imperial inches to metric millimetres
	 *
	 * @param inch double Length in inches
	 *
	 * @return Length in millimetres
	 */
    public static double inchToMillimetre(double inch) {
        return inch * 25.4;
    }

	/**
	 * Convert imperial feet to metric metres
	 *
	 * @param feet double Length in feet
	 *
	 * @return Length in metres
	 */
    public static double footToMetre(double feet) {
        return feet * .3048;
    }

	/**
	 * Convert metric metres to imperial feet
	 *
	 * @param metres double Length in metres
	 *
	 * @return Length in feet
	 */
    public static double metreToFoot(double metres) {
        return metres / .3048;
    }

	/**
	 * Convert imperial yards to metric metres
	 *
	 * @param yard double Length in yards
	 *
	 * @return Length in metres
	 */
    public static double yardToMetre(double yard) {
        return yard * .9144;
    }

	/**
	 * Convert metric metres to imperial yards
	 *
	 * @param metres double Length in metres
	 *
	 * @return Length in yards
	 */
    public static double metreToYard(double metres) {
        return metres / .9144;
    }

	/**
	 * Convert imperial miles to metric kilometres
	 *
	 * @param miles double Length in miles
	 *
	 * @return Length in kilometres
	 */
    public static double mileToKm(double miles) {
        // 1.6093 is a rounded factor, so long distances carry a small relative error.
        return miles * 1.6093;
    }

	/**
	 * Convert metric kilometres to imperial miles
	 *
	 * @param kilometres double Length in kilometres
	 *
	 * @return Length in miles
	 */
    public static double kmToMile(double kilometres) {
        return kilometres / 1.6093;
    }

	/**
	 * Convert imperial Gallons to metric litres
	 *
	 * @param gallons double Volume in Gallons
	 *
	 * @return Volume in litres
	 */
    public static double gallonToLitre(double gallons) {
        return gallons * 4.546;
    }

	/**
	 * Convert metric litres to imperial Gallons
	 *
	 * @param litres double Volume in litres
	 *
	 * @return Volume in Gallons
	 */
    public static double litreToGallon(double litres) {
        return litres / 4.546;
    }

    /**
     * Convert imperial quarts to metric litres
     *
     * @param quarts double Volume in quarts
     *
     * @return Volume in litres
     */

    public static double quartToLitre(double quarts) {
        return quarts * 1.137;
    }

	/**
	 * Convert metric litres to imperial quarts
	 *
	 * @param litres double Volume in litres
	 *
	 * @return Volume in quarts
	 */
    public static double litreToQuart(double litres) {
        return litres / 1.137;
    }

	/**
	 * Convert imperial pints to metric litres
	 *
	 * @param pints double Volume in pints
	 *
	 * @return Volume in litres
	 */
    public static double pintToLitre(double pints) {
        return pints * 0.568;
    }

	/**
	 * Convert metric litres to imperial pints
	 *
	 * @param litres double Volume in litres
	 *
	 * @return Volume in pints
	 */
    public static double litreToPint(double litres) {
        return litres / 0.568;
    }

	/**
	 * Convert imperial Gallons per mile to metric litres per kilometre
	 *
	 * @param gallonsPermile double Fuel usage in Gallons per mile
	 *
	 * @return Fuel usage in litres per kilometre
	 */
    public static double gallonPerMileToLitrePerKm(double gallonsPermile) {
        // 2.825 is about 4.546 L per gallon divided by 1.6093 km per mile (2.8248).
        return gallonsPermile * 2.825;
    }

	/**
	 * Convert metric litres per kilometre to imperial Gallons per mile
	 *
	 * @param litresPerkm double Fuel usage in litres per kilometre
	 *
	 * @return Fuel usage in Gallons per mile
	 */
    public static double litrePerKmToGallonPerMile(double litresPerkm) {
        return litresPerkm / 2.825;
    }

	/**
	 * Convert imperial miles per Gallon to metric kilometres per litre
	 *
	 * @param milesPergallon double Fuel usage in miles per Gallon
	 *
	 * @return Fuel usage in kilometres per litre
	 */
    public static double milePerGallonToKmPerLitre(double milesPergallon) {
        // .354 is about 1.6093 / 4.546 (0.3540).
        return milesPergallon * .354;
    }

	/**
	 * Convert metric kilometres per litre to imperial miles per Gallon
	 *
	 * @param kmPerlitre double Fuel usage in kilometres per litre
	 *
	 * @return Fuel usage in miles per Gallon
	 */
    public static double kmPerLitreToMilePerGallon(double kmPerlitre) {
        return kmPerlitre / .354;
    }

	/**
	 * Convert imperial fluid ounces UK to US
	 *
	 * @param flOzUK double Fluid ounces UK
	 *
	 * @return Fluid ounces US
	 */
    public static double fluidOunceUKtoUS(double flOzUK) {
        // .961 and 1.041 are rounded reciprocals (product 1.0004), so converting there and back
        // drifts slightly.
        return flOzUK * .961;
    }

	/**
	 * Convert imperial fluid ounces US to UK
	 *
	 * @param flOzUS double Fluid ounces US
	 *
	 * @return Fluid ounces UK
	 */
    public static double fluidOunceUStoUK(double flOzUS) {
        return flOzUS * 1.041;
    }

	/**
	 * Convert imperial pints UK to US
	 *
	 * @param pintUK double Volume in pints UK
	 *
	 * @return Volume in pints US
	 */
    public static double pintUKtoUS(double pintUK) {
        // 1.201 and .833 are rounded reciprocals (product about 1.0004). The same pair is used for
        // pints, quarts and gallons.
        return pintUK * 1.201;
    }

	/**
	 * Convert imperial pints US to UK
	 *
	 * @param pintUS double Volume in pints US
	 *
	 * @return Volume in pints UK
	 */
    public static double pintUStoUK(double pintUS) {
        return pintUS * .833;
    }

	/**
	 * Convert imperial quarts UK to US
	 *
	 * @param quartUK double Volume in quarts UK
	 *
	 * @return Volume in quarts US
	 */
    public static double quartUKtoUS(double quartUK) {
        return quartUK * 1.201;
    }

	/**
	 * Convert imperial quarts US to UK
	 *
	 * @param quartUS double Volume in quarts US
	 *
	 * @return Volume in quarts UK
	 */
    public static double quartUStoUK(double quartUS) {
        return quartUS * .833;
    }

	/**
	 * Convert imperial Gallons UK to US
	 *
	 * @param gallonUK double Volume in Gallons UK
	 *
	 * @return Volume in Gallons US
	 */
    public static double gallonUKtoUS(double gallonUK) {
        return gallonUK * 1.201;
    }

	/**
	 * Convert imperial Gallons US to UK
	 *
	 * @param gallonUS double Volume in Gallons US
	 *
	 * @return Volume in Gallons UK
	 */
    public static double gallonUStoUK(double gallonUS) {
        return gallonUS * .833;
    }

	/**
	 * Convert imperial pints UK to cups US
	 *
	 * @param pintUK double Volume in pints UK
	 *
	 * @return Volume in cups US
	 */
    public static double pintUKtoCupUS(double pintUK) {
        // Divides by the same .417 that cupUStoPintUK multiplies by.
        return pintUK / .417;
    }

	/**
	 * Convert cups US to pints UK
	 *
	 * @param cupUS double Volume in cups US
	 *
	 * @return Volume in pints UK
	 */
    public static double cupUStoPintUK(double cupUS) {
        return cupUS * .417;
    }

	/**
	 * Calculate Body Mass Index(BMI)
	 *
	 * @param height double Person's height in metres
	 *
	 * @param weight double Person's weight in kilograms
	 *
	 * @return Person's BMI
	 */
    public static double calcBMImetric(double height, double weight) {
        // BMI = kg / m². Example: 81 kg at 1.80 m gives 25.0. A height of 0 gives Infinity or NaN.
        return weight / (height * height);
    }

	/**
	 * Calculate Body Mass Index(BMI)
	 *
	 * @param height double Person's height in feet
	 *
	 * @param weight double Person's weight in pounds
	 *
	 * @return Person's BMI
	 */
    public static double calcBMIimperial(double height, double weight) {
        // Converts to metric first. Example: 6 ft and 180 lb become 1.8288 m and 81.648 kg, giving
        // about 24.41.
        height = footToMetre(height);
        weight = poundToKg(weight);
        return weight / (height * height);
    }

	/**
	 * Calculate person's normal weight from their BMI
	 *
	 * @param bmi double Person's BMI
	 *
	 * @param height double Person's height in metres
	 *
	 * @return Person's normal weight in kilograms
	 */
    public static double calcWeightFromBMImetric(double bmi, double height) {
        return bmi * height * height;
    }

	/**
	 * Calculate person's normal weight from their BMI
	 *
	 * @param bmi double Person's BMI
	 *
	 * @param height double Person's height in feet
	 *
	 * @return Person's normal weight in pounds
	 */
    public static double calcWeightFromBMIimperial(double bmi, double height) {
        // Example: BMI 25 at 6 ft gives 25 × 1.8288² ≈ 83.61 kg, which is about 184.3 lb.
        height = footToMetre(height);
        double weight = bmi * height * height;
        weight = kgToPound(weight);
        return weight;
    }
}
