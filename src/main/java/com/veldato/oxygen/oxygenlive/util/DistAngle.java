package com.veldato.oxygen.oxygenlive.util;

/**
 * Table-based approximations of trigonometric functions, used to find the angle between two
 * latitude/longitude points. All angles in and out are degrees.
 */
public final class DistAngle {
	
	// static table of cosines, one entry per degree from 0 to 90
	
	static final double cosineTable[] = new double[] {
		1,
		0.99984769516,
		0.99939082702,
		0.99862953475,
		0.99756405026,
		0.99619469809,
		0.99452189537,
		0.99254615164,
		0.99026806874,
		0.98768834060,
		0.98480775301,
		0.98162718345,
		0.97814760073,
		0.97437006479,
		0.97029572628,
		0.96592582629,
		0.96126169594,
		0.95630475596,
		0.95105651630,
		0.94551857560,
		0.93969262079,
		0.93358042650,
		0.92718385457,
		0.92050485345,
		0.91354545764,
		0.90630778704,
		0.89879404629,
		0.89100652419,
		0.88294759286,
		0.87461970714,
		0.86602540378,
		0.85716730070,
		0.84804809616,
		0.83867056795,
		0.82903757256,
		0.81915204429,
		0.80901699437,
		0.79863551005,
		0.78801075361,
		0.77714596146,
		0.76604444312,
		0.75470958022,
		0.74314482548,
		0.73135370162,
		0.71933980034,
		0.70710678119,
		0.69465837046,
		0.68199836006,
		0.66913060636,
		0.65605902899,
		0.64278760969,
		0.62932039105,
		0.61566147533,
		0.60181502315,
		0.58778525229,
		0.57357643635,
		0.55919290347,
		0.54463903502,
		0.52991926423,
		0.51503807491,
		0.50000000000,
		0.48480962025,
		0.46947156279,
		0.45399049974,
		0.43837114679,
		0.42261826174,
		0.40673664308,
		0.39073112849,
		0.37460659342,
		0.35836794955,
		0.34202014333,
		0.32556815446,
		0.30901699437,
		0.29237170472,
		0.27563735582,
		0.25881904510,
		0.24192189560,
		0.22495105434,
		0.20791169082,
		0.19080899538,
		0.17364817767,
		0.15643446504,
		0.13917310096,
		0.12186934341,
		0.10452846327,
		0.08715574275,
		0.06975647374,
		0.05233595624,
		0.03489949670,
		0.01745240644,
		0.00000000000
	};

	// static table of haversines, (1 - cosine) / 2, one entry per degree from 0 to 180
	
	static final double haversineTable[] = new double[] {
		0,
		0.00007615242,
		0.00030458649, 
		0.00068523262, 
		0.00121797487, 
		0.00190265095, 
		0.00273905232, 
		0.00372692418, 
		0.00486596563, 
		0.00615582970, 
		0.00759612349, 
		0.00918640828, 
		0.01092619963, 
		0.01281496761, 
		0.01485213686, 
		0.01703708686, 
		0.01936915203, 
		0.02184762202, 
		0.02447174185, 
		0.02724071220, 
		0.03015368961, 
		0.03320978675, 
		0.03640807272, 
		0.03974757327, 
		0.04322727118, 
		0.04684610648, 
		0.05060297685, 
		0.05449673791, 
		0.05852620357, 
		0.06269014643, 
		0.06698729811, 
		0.07141634965, 
		0.07597595192, 
		0.08066471603, 
		0.08548121372, 
		0.09042397786, 
		0.09549150281, 
		0.10068224498, 
		0.10599462320, 
		0.11142701927, 
		0.11697777844, 
		0.12264520989, 
		0.12842758726, 
		0.13432314919, 
		0.14033009983, 
		0.14644660941, 
		0.15267081477, 
		0.15900081997, 
		0.16543469682, 
		0.17197048550, 
		0.17860619516, 
		0.18533980448, 
		0.19216926234, 
		0.19909248842, 
		0.20610737385, 
		0.21321178182, 
		0.22040354826, 
		0.22768048249, 
		0.23504036788, 
		0.24248096254, 
		0.25000000000, 
		0.25759518988, 
		0.26526421861, 
		0.27300475013, 
		0.28081442661, 
		0.28869086913, 
		0.29663167846, 
		0.30463443576, 
		0.31269670329, 
		0.32081602523, 
		0.32898992834, 
		0.33721592277, 
		0.34549150281, 
		0.35381414764, 
		0.36218132209, 
		0.37059047745, 
		0.37903905220, 
		0.38752447283, 
		0.39604415459, 
		0.40459550231, 
		0.41317591117, 
		0.42178276748, 
		0.43041344952, 
		0.43906532830, 
		0.44773576837, 
		0.45642212863, 
		0.46512176313, 
		0.47383202188, 
		0.48255025165, 
		0.49127379678, 
		0.50000000000, 
		0.50872620322, 
		0.51744974835, 
		0.52616797812, 
		0.53487823687, 
		0.54357787137, 
		0.55226423163, 
		0.56093467170, 
		0.56958655048, 
		0.57821723252, 
		0.58682408883, 
		0.59540449769, 
		0.60395584541, 
		0.61247552717, 
		0.62096094780, 
		0.62940952255, 
		0.63781867791, 
		0.64618585236,
		0.65450849719,
		0.66278407723,
		0.67101007166,
		0.67918397477,
		0.68730329671,
		0.69536556424,
		0.70336832154,
		0.71130913087,
		0.71918557339,
		0.72699524987,
		0.73473578139,
		0.74240481012,
		0.75,
		0.75751903746,
		0.76495963212,
		0.77231951751,
		0.77959645174,
		0.78678821818,
		0.79389262615,
		0.80090751158,
		0.80783073766,
		0.81466019552,
		0.82139380484,
		0.82802951450,
		0.83456530318,
		0.84099918003,
		0.84732918523,
		0.85355339059,
		0.85966990017,
		0.86567685081,
		0.87157241274,
		0.87735479011,
		0.88302222156,
		0.88857298073,
		0.89400537680,
		0.89931775502,
		0.90450849719,
		0.90957602214,
		0.91451878628,
		0.91933528397,
		0.92402404808,
		0.92858365035,
		0.93301270189,
		0.93730985357,
		0.94147379643,
		0.94550326209,
		0.94939702315,
		0.95315389352,
		0.95677272882,
		0.96025242673,
		0.96359192728,
		0.96679021325,
		0.96984631039,
		0.97275928780,
		0.97552825815,
		0.97815237798,
		0.98063084797,
		0.98296291314,
		0.98514786314,
		0.98718503239,
		0.98907380037,
		0.99081359172,
		0.99240387651,
		0.99384417030,
		0.99513403437,
		0.99627307582,
		0.99726094768,
		0.99809734905,
		0.99878202513,
		0.99931476738,
		0.99969541351,
		0.99992384758,
		1,
		0
	};

	// linear interpolation of the cosine table ...
	
	static double fCosine(double degrees)
	{
		double x;
		int iDegrees;
		
		// Cosine is even, so negative angles use the positive half of the table. Angles of 90 or
		// more return the last entry, 0, which covers every valid latitude.
		if (degrees < 0) degrees = -degrees;
		
		iDegrees = ((int) degrees);
		
		// the last table entry has no successor to interpolate with
		if (iDegrees >= cosineTable.length - 1) return cosineTable[cosineTable.length - 1];
		
		// x is the fractional degree. Example: 60.5 gives 0.5 + (0.48481 - 0.5) * 0.5, about
		// 0.49241.
		x = degrees - (double) iDegrees;
		
		return cosineTable[iDegrees] + (cosineTable[iDegrees + 1] - cosineTable[iDegrees]) * x; // linear interpolation based on one value before, and one value after ...
	}
	
	static double fHaversine(double degrees)
	{
		double x;
		int iDegrees;
		
		// Expects magnitudes up to 360. distangleFunc passes latitude differences up to 180 and
		// longitude differences up to 360; whole degrees above 360 would give a negative index.
		if (degrees < 0) degrees = -degrees;
		
		iDegrees = ((int) degrees);
		
		x = degrees - (double) iDegrees;
		
		// haversine is symmetric around 180 degrees
		if (degrees > 180)
		{
			// Reflection keeps the index at 180 or below, so index + 1 stays within the table,
			// whose last index is 181.
			degrees = 360 - degrees;
			iDegrees = ((int) degrees);
			x = degrees - (double) iDegrees;
		}
		
		return haversineTable[iDegrees] + (haversineTable[iDegrees + 1] - haversineTable[iDegrees]) * x; // linear interpolation based on one value before, and one value after ...
	}
	
	
	// interpolate the arc-haversine ...
	
	static double fArcHaversine(double value)
	{
		double x;
		int spike=180/2;
		int bot=0;
		int top=180;
		double check;
		
		// Only values in [0, 1] are haversines; anything else returns 0.
		if (value < 0 || value > 1) return 0;
		
// first find the the calculated range within which the value falls ...
		
	 	while (top-bot>1) 
	 	{	
	 		// Binary search over whole degrees 0 to 180, relying on the table rising from 0 to 1
	 		// there. It narrows to two neighbouring indices that bracket value, or to an exact
	 		// entry.
	 		spike = (bot+top)/2;
	 		
	 		check = haversineTable[spike];
	 		
	 		if (check>value) top = spike;
	 		else if (check<value) bot = spike;
	 		else bot = top = spike;
	 	}
	 	
// then linearly interpolate between the values on either side of the range
	 	
	 	x = haversineTable[bot];
		
		// Fraction between bot and bot + 1. Example: 0.5 hits entry 90 exactly, giving 90; 1 ends
		// with bot at 179 and yields 180.
		x = (value-x) / (haversineTable[bot+1] - x);
		
		return (double) bot + x;
	}
	
	// find the distance using arc-haversine formula, based on lat/long information ...
	
	public static float distangleFunc(float lat1, float long1, float lat2, float long2)
	{
		if (
			lat1<-90 || lat1>90 || lat2<-90 || lat2>90 || // latitudes must be between -90 and 90, longitudes between -180 and 180
			long1<-180 || long1>180 || long2<-180 || long2>180
			)
		{
			// 180 degrees is the largest possible angle between two points, so out-of-range input
			// reads as maximally distant.
			return 180; // give up if any of the lat/long values falls outside its natural range
		}
		else
		{
			
			// h is the haversine of the central angle, so fArcHaversine(h) is that angle in
			// degrees, from 0 to 180. Example: (0, 0) and (0, 90) give h = 0.5 and 90 degrees.
			// Multiply by about 111.2 km per degree for a distance on the Earth.
			double h = (fHaversine(lat1 - lat2) + (fCosine(lat1) * fCosine(lat2) * fHaversine(long1 - long2)));

			return (float) fArcHaversine(h);
		}
	}
	
	// faster approximation returning the squared angular distance in degrees
	
	public static float impreciseDistangleFunc(float lat1, float long1, float lat2, float long2)
	{
		if (
				lat1<-90 || lat1>90 || lat2<-90 || lat2>90 || // latitudes must be between -90 and 90, longitudes between -180 and 180
				long1<-180 || long1>180 || long2<-180 || long2>180
				)
			{
				// 32400 is 180 squared, which matches the squared-degree result below.
				return 32400; // give up if any of the lat/long values falls outside its natural range
			}
			else
			{
				
				// Flat approximation: the longitude difference is scaled by the cosine of the mean
				// latitude. Example: two points at latitude 60 and 4 degrees apart in longitude
				// give (4 * 0.5)^2 = 4. The result is in squared degrees and suits comparing
				// distances. Longitudes are not wrapped, so points either side of ±180 look far
				// apart.
				double cosine_average_lat = fCosine((lat1 + lat2) / 2);
			    double delta_lat_squared = (lat1 - lat2);
			    delta_lat_squared *= delta_lat_squared;
			    double delta_long_squared = (long1 - long2) * cosine_average_lat;
			    delta_long_squared *= delta_long_squared;
			    return (float) (delta_lat_squared + delta_long_squared);
			}
	}
	
}
