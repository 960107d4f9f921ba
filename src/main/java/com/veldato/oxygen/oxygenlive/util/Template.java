/*
 * Expands [[expander:template:formatters]] spans inside text by calling, through reflection, a
 * static method named after the expander and then one method per formatter. expand parses each
 * span, and expandText and formatText choose the method name and arguments. runReflection looks
 * the method up in TemplateExpander or TemplateFormatter, then in same-named classes nested in
 * ESCustomHooks, then in ESCustomHooks itself. Lookup outcomes are cached per class, method and
 * argument count in a static map shared by all calls, so a method already known to be missing is
 * skipped afterwards.
 */
package com.veldato.oxygen.oxygenlive.util;

import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ESCustomHooks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {
    private static final String TEMPLATE_FORMATTER_CLASS = "com.veldato.oxygen.oxygenlive.util.TemplateFormatter";
    private static final String TEMPLATE_EXPANDER_CLASS = "com.veldato.oxygen.oxygenlive.util.TemplateExpander";
    private static final String CUSTOM_HOOKS_CLASS_PATH = "com.veldato.oxygen.oxygenlive.models.other.scripts.ESCustomHooks";
    private static final String COLON_DOUBLE = "::";
    private static final String BAR_ESCAPED = "\\|";
    /**
     * Inner text can hold no ']', which also guarantees that the [[colon]] and [[bar]]
     * placeholders never already appear in a matched span.
     */
    private static final String TEMPLATE_PATTERN = "\\[\\[[^\\]]*\\]\\]";
    private static final String BAR = "|";
    private static final String BAR_DOUBLE = BAR + BAR;
    private static final String COLON = ":";
    private static final String BAR_TAG = "[[bar]]";
    private static final String COLON_TAG = "[[colon]]";
    private static final String CLASS_TAG = Template.class.getSimpleName();
    
    /**
     * Maps class name + method name + "#" + argument count to where the method was found, using
     * the codes defined in runReflection.
     */
    private static final HashMap<String, Integer> mReflectionMap = new HashMap<String, Integer>();

    public static String expand(String text) {
        final String regex = TEMPLATE_PATTERN;
        // Null or empty input returns null rather than the input.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        final Pattern pattern = Pattern.compile(regex);
        Matcher myMatcher = pattern.matcher(text);

        // Text without any span is returned as given.
        if (myMatcher.find()) {
            StringBuilder textBuffer = new StringBuilder(text);
            StringBuilder replaceTextBuilder = new StringBuilder();
            String replacementText;
            int startIndex = 0;
            do {
                // Strips the two brackets on each side, so "[[a:b]]" yields "a:b".
                String insideText = textBuffer.substring(myMatcher.start() + 2, myMatcher.end() - 2);

                boolean hasEscapedColons = insideText.contains(COLON_DOUBLE);

                // For "a:x::y:f" the inside becomes "a:x[[colon]]y:f", so the colon search sees
                // only the two real separators.
                if (hasEscapedColons) {
                    // temporarily replace the escaped colons with a tag so can split at colons
                    insideText = insideText.replace(COLON_DOUBLE, COLON_TAG);
                }

                String expanderText;
                String formatterText;
                String templateText;
                // Splits at the first and last colon: "date:now" gives expander "date", template
                // "now" and no formatter, while "user:name:upper|trim" gives formatter list
                // "upper|trim"; any colons in between stay in the template.
                int firstColonIndex = insideText.indexOf(COLON);
                if (firstColonIndex != -1) {
                    expanderText = insideText.substring(0, firstColonIndex);
                    int lastColonIndex = insideText.lastIndexOf(COLON);
                    if (lastColonIndex != firstColonIndex) {
                        templateText = insideText.substring(firstColonIndex + 1, lastColonIndex);
                        formatterText = insideText.substring(lastColonIndex + 1);
                    } else {
                        templateText = insideText.substring(firstColonIndex + 1);
                        formatterText = null;
                    }

                    if (hasEscapedColons) {
                        // restore the colons
                        if (templateText != null) {
                            templateText = templateText.replace(COLON_TAG, COLON);
                        }

                        if (formatterText != null) {
                            formatterText = formatterText.replace(COLON_TAG, COLON);
                        }
                    }

                    // The expansion result may be null; in that case formatters are skipped and
                    // the span contributes nothing.
                    replacementText = expandText(templateText, expanderText);

                    if (!TextUtils.isEmpty(formatterText) && replacementText != null) {
                        final String[] splitFormatters = splitFormatter(formatterText);
                        // Formatters run left to right, each receiving the previous output.
                        for (String singleFormat : splitFormatters) {
                            singleFormat = singleFormat.trim();
                            replacementText = formatText(replacementText, singleFormat);
                        }
                    }
                } else {
                    // A span with no colon, such as "[[x]]", is simply removed.
                    replacementText = "";
                }

                // Copies the literal text between the previous span's end and this span's start.
                replaceTextBuilder.append(textBuffer.substring(startIndex, myMatcher.start()));
                
                if (replacementText != null) {
                    replaceTextBuilder.append(replacementText);
                }
                
                startIndex = myMatcher.end();
            } while (myMatcher.find());
            
            // Get the ending text.
            replaceTextBuilder.append(textBuffer.substring(startIndex, textBuffer.length()));
            
            // Otherwise the original text is returned whole, discarding earlier replacements.
            if (replacementText != null) {
                // return the concatenated string if the last replacement was not null
                text = replaceTextBuilder.toString();
            }
        }
        return text;
    }

    private static String expandText(String text, String expanderText) {
        Class<?> expanderNestedClass = TemplateExpander.class;
        // The expander name is trimmed, but the template text is passed as is.
        expanderText = expanderText.trim();
        return runReflection(TEMPLATE_EXPANDER_CLASS, expanderNestedClass, expanderText, text, null);
    }

    private static String formatText(String text, String formatterText) {
        String formattedText;
        // A formatter like "pad 5 x" calls pad(text, "5 x") with everything after the first space,
        // while "upper" calls upper(text).
        int spaceIndex = formatterText.indexOf(" ");

        if (spaceIndex != -1) {
            Class<?> formatterNestedClass = TemplateFormatter.class;
            final String formatterArgs = formatterText.substring(spaceIndex + 1);
            formatterText = formatterText.substring(0, spaceIndex);
            formattedText = runReflection(TEMPLATE_FORMATTER_CLASS, formatterNestedClass, formatterText, text, formatterArgs);
        } else {
            formattedText = runReflection(TEMPLATE_FORMATTER_CLASS, TemplateFormatter.class, formatterText, text, null);
        }

        return formattedText;
    }

    private static String[] splitFormatter(String formatterText) {
        // For "a 1||2|b" the doubled bar becomes the placeholder, giving "a 1[[bar]]2|b", which
        // splits into "a 1|2" and "b".
        boolean hasEscapedBars = formatterText.contains(BAR_DOUBLE);
        String[] splitArray;
        
       
        if (!hasEscapedBars) {
            // A plain "upper|trim" splits into two names; String.split drops trailing empty
            // pieces, so "a|" yields only "a".
            if (formatterText.contains(BAR)) {
                // split the string 
                splitArray = formatterText.split(BAR_ESCAPED);
            } else {
                // pass array with just string
                splitArray = new String[] {formatterText};
            }
        } else {
            // temporarily replace the escaped bars with a tag so can split at bars
            String barTag = BAR_TAG;
            formatterText = formatterText.replace(BAR_DOUBLE, barTag);
           
            ArrayList<String> listHolderForArray = new ArrayList<String>();
            
            String[] splitAtBarsArray = formatterText.split(BAR_ESCAPED);
            
            for (String value : splitAtBarsArray) {
                // restore the bars
                listHolderForArray.add(value.replace(barTag, BAR));
            }
            
            splitArray = listHolderForArray.toArray(new String[0]);
        }
            
            
        return splitArray;
    }

    private static String runReflection(String className, Class<?> customHookNestedClass,
            String methodName, String text, String args) {

        // Codes stored in the map mean found in the named class, found in the nested hook class,
        // found in ESCustomHooks itself, or not found.
        final int CURRENT_PACKAGE = 0;
        final int CUSTOMHOOK_NESTED = 1;
        final int CUSTOMHOOK_DEPRECATED = 2;
        final int DOES_NOT_EXIST = 3;
        // Example key: the formatter class name followed by "pad#2" for a call with arguments.
        final String reflectionKey = className + methodName + "#" + (args == null ? 1 : 2);

        try {
            // A class that cannot be loaded ends in the general catch.
            Class<?> reflectionClass = Class.forName(className);
            
            // The key includes the argument count, so one-argument and two-argument calls of a
            // method name keep separate cache entries.
            Integer reflectionPosition = mReflectionMap.get(reflectionKey);
            
            // A method already known to be missing returns the input unchanged without any lookup.
            if (reflectionPosition != null && reflectionPosition == DOES_NOT_EXIST) {
                return text;
            }
            
            if (reflectionClass != null) {
                Method myMethod = null;
                Class<?>[] paramClasses;
                if (args == null) {
                    paramClasses = new Class[] {
                            String.class
                    };
                } else {
                    paramClasses = new Class[] {
                            String.class, String.class
                    };
                }
                
                
                // Once a nested or deprecated hit is cached, this direct lookup is skipped.
                if (reflectionPosition == null || reflectionPosition == CURRENT_PACKAGE) {
                    // first test it in the TemplateExpander or TemplateFormatter classes
                    try {
                        myMethod = reflectionClass.getDeclaredMethod(methodName, paramClasses);
                        mReflectionMap.put(reflectionKey, CURRENT_PACKAGE);
                    } catch (NoSuchMethodException e) {
                        myMethod = null;
                    }
                }

                if (myMethod == null) {
                    // test the classes nested in ESCustomHooks
                    Class<?>[] classes= ESCustomHooks.class.getDeclaredClasses();
                    // look for the nested class with the same simple name as the given class
                    if (reflectionPosition == null || reflectionPosition == CUSTOMHOOK_NESTED || reflectionPosition == CUSTOMHOOK_DEPRECATED) {
                        // With a cached deprecated hit, the nested lookup fails again and control
                        // falls through to ESCustomHooks itself.
                        for (int i=0; i < classes.length; i++) {
                            // is it in a nest?
                            if(customHookNestedClass.getSimpleName().equals(classes[i].getSimpleName())) {
                                // look up the method in the nested class
                                Class<?> myNestedClass = classes[i];
                                try {
                                    myMethod = myNestedClass.getDeclaredMethod(methodName, paramClasses);
                                    mReflectionMap.put(reflectionKey, CUSTOMHOOK_NESTED);
                                    break;
                                } catch (NoSuchMethodException e) {
                                    // test the old method in ESCustomHook class
                                    Class<?> customhooksClass = Class.forName(CUSTOM_HOOKS_CLASS_PATH);
                                    // If ESCustomHooks lacks the method too, this
                                    // NoSuchMethodException escapes to the outer handler.
                                    myMethod = customhooksClass.getDeclaredMethod(methodName, paramClasses);
                                    mReflectionMap.put(reflectionKey, CUSTOMHOOK_DEPRECATED);
                                    break;
                                }
                                
                            }
                        }
                    }
                }
                
                // Methods are invoked with a null receiver, so only static methods work; the
                // result, possibly null, replaces text.
                if (myMethod != null) {
                    if (args == null) {
                        text = (String) myMethod.invoke(null, text);
                    } else {
                        text = (String) myMethod.invoke(null, text, args);
                    }
                } else {
                    // Reached when no lookup above found the method, for example when no class
                    // nested in ESCustomHooks shares the simple name; this marks it missing even
                    // in ad hoc builds.
                    mReflectionMap.put(reflectionKey, DOES_NOT_EXIST);
                }
            }
            

        } catch (NoSuchMethodException e) {
            // In ad hoc builds the miss is not cached, so the lookup is retried on every call.
            if (!AppResource.getInstance().isAdHocBuild()) {
                mReflectionMap.put(reflectionKey, DOES_NOT_EXIST);
            }
            
            LogMgr.warn(CLASS_TAG,
                    String.format("NoSuchMethodException: %s: %s: %s", className, methodName, e.toString()));
            
        } catch (InvocationTargetException e) {
            // The method exists and failed only for this input, so it is not cached as missing.
            LogMgr.error(CLASS_TAG,
                    String.format("InvocationTargetException: %s: %s: %s: %s : %s", className,
                            methodName, text, args, e.toString()));
        } catch (IllegalAccessException e) {
            if (!AppResource.getInstance().isAdHocBuild()) {
                mReflectionMap.put(reflectionKey, DOES_NOT_EXIST);
            }
            
            LogMgr.error(CLASS_TAG, "IllegalAccessException:" + methodName + " - " + 
                    e.toString());
            
        } catch (Exception e) {
            if (!AppResource.getInstance().isAdHocBuild()) {
                mReflectionMap.put(reflectionKey, DOES_NOT_EXIST);
            }
            
            LogMgr.error(CLASS_TAG, e);
        }
        // On any caught exception the invoke result was never assigned, so the input is returned
        // unchanged.
        return text;

    }
}
