/*
 * Tells whether a numeric id string falls inside any of a fixed set of inclusive integer ranges.
 */
package com.mireto.common.utils;

public class Util_bxb {


    // 判断uid是否在指定的号段内
    public static boolean isBxBCode(String uid_str) {
        // A null, empty or non-numeric string makes Integer.parseInt throw NumberFormatException
        // to the caller instead of returning false.
        int uid = Integer.parseInt(uid_str);

        // Both bounds are inclusive and the checks stop at the first match, so the order of ranges
        // does not change the result. For example, "3032083" matches here, while "2290605" lies
        // between two ranges further down and falls through to false.
        if (uid>=3032083 && uid<=3037082){
            return true;
        }
        if (uid>=3027083 && uid<=3032082){
            return true;
        }
        if (uid>=3017083 && uid<=3027082){
            return true;
        }
        if (uid>=2997083 && uid<=3017082){
            return true;
        }
        if (uid>=2977083 && uid<=2997082){
            return true;
        }
        if (uid>=2957083 && uid<=2977082){
            return true;
        }
        if (uid>=2950064 && uid<=2957063){
            return true;
        }
        if (uid>=2930064 && uid<=2950063){
            return true;
        }
        if (uid>=2910064 && uid<=2930063){
            return true;
        }
        if (uid>=2890064 && uid<=2910063){
            return true;
        }
        if (uid>=2870064 && uid<=2890063){
            return true;
        }
        if (uid>=2850044 && uid<=2870043){
            return true;
        }
        if (uid>=2839965 && uid<=2849964){
            return true;
        }
        if (uid>=2836738 && uid<=2839737){
            return true;
        }
        if (uid>=2728105 && uid<=2798104){
            return true;
        }
        if (uid>=2575319 && uid<=2578318){
            return true;
        }

        if (uid>=2280604 && uid<=2290603){
            return true;
        }
        if (uid>=2290607 && uid<=2300606){
            return true;
        }
        if (uid>=2311385 && uid<=2316384){
            return true;
        }
        if (uid>=2316385 && uid<=2319384){
            return true;
        }
        if (uid>=2319385 && uid<=2324384){
            return true;
        }
        if (uid>=2324385 && uid<=2329384){
            return true;
        }
        if (uid>=2329385 && uid<=2334384){
            return true;
        }
        if (uid>=2334385 && uid<=2339384){
            return true;
        }
        if (uid>=2339385 && uid<=2344384){
            return true;
        }
        if (uid>=2344385 && uid<=2349384){
            return true;
        }

        return false;
    }

}
