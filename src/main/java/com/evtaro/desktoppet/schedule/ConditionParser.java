/*
 * Evaluates a schedule condition string such as "#OR(#EQ(status,5),level)" against device values
 * and returns whether it resolves to 1. parse stores the value list for the call and hands the
 * whole string to a plain evaluator. That evaluator repeatedly finds the innermost "#...(...)"
 * span, picks the first of five operators whose keyword occurs in it, and replaces the span with
 * that operator's "0", "1" or quotient text. Operands become numbers through getValue, which reads
 * the stored list, cached device state, or literal sizes and durations. The list is visible only
 * during one synchronized parse call and is cleared afterwards.
 */
package com.evtaro.desktoppet.schedule;

import android.content.ContentValues;

import com.evtaro.desktoppet.business.mission.Mission;

import java.util.ArrayList;
import java.util.Stack;

public final class ConditionParser
{
  /**
   * Eagerly created single instance, so all callers share its operator objects and their index
   * stacks; parse is synchronized so concurrent callers take turns with them and with the value
   * list.
   */
  private static ConditionParser instance = new ConditionParser();
  /**
   * Rows for the parse in progress: row 0 supplies status, level, health, total and avail, row 1
   * supplies the sdcard "total", and every row may supply "cache"; null outside parse.
   */
  private ArrayList<ContentValues> values;
  /**
   * Top-level evaluator that never matches a span itself and only resolves the nested spans in the
   * whole strategy.
   */
  private ConditionParser.Operator evaluator = new PlainOperator();
  /**
   * Tried in this order, and the first whose keyword appears in a span wins, so a span containing
   * both "EQ" and "OR" is handled as EQ.
   */
  private final ConditionParser.Operator[] operators = { new EqualOperator(), new AndOperator(), new DivideOperator(), new GreaterOperator(), new OrOperator() };

  public static ConditionParser getInstance()
  {
    return instance;
  }

  /**
   * Returns true only when the fully resolved text parses as the integer 1. A null list skips
   * evaluation and returns false. Text that is not an integer, for example an unresolved "status",
   * also gives false after the exception is caught.
   */
  public final synchronized boolean parse(int taskId, String strategy, ArrayList<ContentValues> valueList)
  {
    boolean bool = false;
    this.values = valueList;
    new StringBuilder("parser: taskID=").append(taskId).append(" strategy=").append(strategy);
    if (this.values != null)
    {
      String str = this.evaluator.evaluate(strategy);
      try
      {
        bool = (str != null) && (Integer.valueOf(str).intValue() == 1);
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
        new StringBuilder("parser result:").append(str).append(", Message: ").append(e.getMessage());
      }
      finally
      {
        // Runs on every path, including exceptions that propagate, so a later getValue never reads
        // rows left over from an earlier call.
        this.values = null;
      }
    }
    return bool;
  }

  private abstract class Operator
  {
    protected Stack<Integer> stack = new Stack();

    private Operator()
    {
    }

    /**
     * Takes the text between the first '(' and the last ')' and resolves nested operators inside
     * it. Null input or a missing parenthesis gives "0", which splits into one argument and so
     * makes each binary operator return "0".
     */
    protected final String extractArgs(String condition)
    {
      String str;
      if (condition == null)
      {
        str = "0";
      }
      else
      {
        int i = condition.indexOf('(');
        int j = condition.lastIndexOf(')');
        if ((i == -1) || (j == -1))
          str = "0";
        else
          str = resolveNested(condition.substring(i + 1, j));
      }
      return str;
    }

    abstract boolean matches(String condition);

    abstract String evaluate(String condition);

    /**
     * Resolves a value name, a size such as "2M" or a duration such as "30min" to a number.
     */
    protected final long getValue(String param)
    {
      long l = 0L;
      switch (param)
      {
        case "status":
        case "level":
        case "health":
          // A missing row or key leaves the result at 0.
          if (values != null && values.size() > 0)
          {
            Integer asInteger = values.get(0).getAsInteger(param);
            if (asInteger != null)
              l = asInteger.intValue();
          }
          break;
        // intertotal and sdcardtotal both read the key "total", from row 0 and row 1 respectively.
        case "intertotal":
          if (values != null && values.size() > 0)
          {
            Long asLong = values.get(0).getAsLong("total");
            if (asLong != null)
              l = asLong;
          }
          break;
        case "sdcardtotal":
          if (values != null && values.size() > 1)
          {
            Long asLong = values.get(1).getAsLong("total");
            if (asLong != null)
              l = asLong;
          }
          break;
        case "total":
        case "avail":
          if (values != null && values.size() > 0)
          {
            Long asLong = values.get(0).getAsLong(param);
            if (asLong != null)
              l = asLong;
          }
          break;
        // Status 5 on row 0 yields the elapsed milliseconds since the timer started; any other
        // status yields 0.
        case "keepcharge":
          if (values != null && values.size() > 0
              && values.get(0).getAsInteger("status").intValue() == 5)
          {
            // Starts the charge timer when status 5 is first seen after any other status, so the
            // result is the time since then, in milliseconds.
            if (5 != ChargeState.lastStatus)
            {
              ChargeState.lastTime = System.currentTimeMillis();
              ChargeState.lastStatus = 5;
            }
            l = System.currentTimeMillis() - ChargeState.lastTime;
          }
          else if (values != null && values.size() > 0)
          {
            // Resetting lastStatus makes the next status 5 restart the timer, so readings 5, 5, 3,
            // 5 count from the fourth one.
            ChargeState.lastStatus = 0;
          }
          break;
        // Always resolve to 0.
        case "bluetooth":
        case "GPS":
          break;
        case "interavail":
          l = RealtimeCache.getInstance().storageAvail;
          break;
        // Takes the largest "cache" value over all rows, but only when there are at least two
        // rows; with fewer the result stays 0.
        case "appcache":
        {
          ArrayList<ContentValues> list = values;
          if (list.size() >= 2)
          {
            for (ContentValues contentValues : list)
            {
              Long asLong = contentValues.getAsLong("cache");
              l = asLong != null && l < asLong.longValue() ? asLong.longValue() : l;
            }
          }
          break;
        }
        case "missionfinish":
          l = Mission.countCompleted();
          break;
        case "nostatus":
          l = StatusManager.getInstance().getActionDistance();
          break;
        // 1 when the screen state manager reports unlocked, otherwise 0.
        case "lighton":
          if (ScreenStateManager.getInstance().isUnlocked())
            l = 1L;
          break;
        case "powerpercent":
          l = RealtimeCache.getInstance().getBatteryPercent();
          break;
        case "rompercent":
          l = RealtimeCache.getInstance().getStorageAvailPercent();
          break;
        case "rampercent":
          l = RealtimeCache.getInstance().getMemAvailPercent();
          break;
        default:
          // Strings without "h", "min" or "s" are sizes or plain numbers parsed as floats, with M
          // checked before G and G before K. For example, "2M" gives 2*1024*1024 = 2097152, "1.5K"
          // gives 1536 and "80" gives 80. Any other string goes to DurationParser, and its first
          // parsed value is used.
          if (!param.contains("h") && !param.contains("min") && !param.contains("s"))
          {
            String upper = param.toUpperCase();
            if (upper.contains("M"))
            {
              l = (long) (Float.valueOf(upper.substring(0, upper.indexOf('M'))) * 1024.0F * 1024.0F);
              break;
            }
            if (upper.contains("G"))
            {
              l = (long) (Float.valueOf(upper.substring(0, upper.indexOf('G'))) * 1024.0F * 1024.0F * 1024.0F);
              break;
            }
            if (upper.contains("K"))
            {
              l = (long) (Float.valueOf(upper.substring(0, upper.indexOf('K'))) * 1024.0F);
              break;
            }
            // Other letters are dropped, so "12abc" becomes 12, while letters alone with no M, G
            // or K leave 0.
            String digits = upper.replaceAll("[a-zA-Z]", "");
            if (!digits.isEmpty())
              l = (long) Float.valueOf(digits).floatValue();
            break;
          }
          // durations are given in seconds and returned in milliseconds
          l = 1000L * (Long) DurationParser.parseDurations(param).get(0);
          break;
      }
      return l;
    }

    /**
     * Replaces every nested "#OP(...)" expression by the result of its operator.
     */
    public final String resolveNested(String param) {
		if (!param.contains("#")) {
	      return param;
	    }
	    // Scans left to right and pushes the index of each '#'. A ')' pops the latest '#', so the
	    // span between them is the innermost expression; in "#OR(#EQ(status,5),level)" the EQ span
	    // closes first.
	    int i = 0;
	    while (i < param.length()) {
	        char c = param.charAt(i);
	        if (c == '#') {
	          stack.push(i);
	          i += 3; // skip the operator name
	        } else if (c == ')' && stack.size() > 0) {
	          int s = stack.pop();
	          // When no operator keyword occurs in the span, the text stays as it is and only its
	          // '#' index is discarded.
	          for (ConditionParser.Operator oper : operators) {
	            String sub = param.substring(s, i + 1);
	            if (oper.matches(sub)) {
	              // String.replace swaps every identical copy of the span at once. Scanning
	              // resumes at the span's start, so "#OR(#EQ(status,5),level)" with status 5
	              // becomes "#OR(1,level)" and then "1" when level is non-zero.
	              param = param.replace(sub, oper.evaluate(sub));
		          i = s - 1;
	              break;
	            }
	          }
	        }
	        i += 1;
	      }
	    return param;
	}

  }

  private final class AndOperator extends ConditionParser.Operator
  {
    private AndOperator()
    {
      super();
    }

    final boolean matches(String condition)
    {
      return condition.contains("AND");
    }

    /**
     * Returns "1" only when both operands resolve to non-zero. Null input gives "0", but a span
     * missing a parenthesis gives null.
     */
    final String evaluate(String condition)
    {
      String str;
      if (condition == null)
      {
        str = "0";
      }
      else
      {
    	  int j = condition.indexOf('(');
          int k = condition.lastIndexOf(')');
          
        if ((j == -1) || (k == -1))
        {
          str = null;
        }
        else
        {
          String inner = condition.substring(j + 1, k);
          resolveNested(inner);
          try
          {
            // When reached through resolveNested, the inner spans are already replaced, so each
            // argument is a plain name or literal.
            String[] args = inner.split(",");
            if (args.length != 2)
            {
              str = "0";
            }
            else
            {
              if ((getValue(args[0]) == 0L) || (getValue(args[1]) == 0L))
                str = "0";
              else
                str = "1";
            }
          }
          catch (NullPointerException e)
          {
            e.printStackTrace();
            str = "0";
          }
        }
      }
      return str;
    }
  }

  private final class DivideOperator extends ConditionParser.Operator
  {
    private DivideOperator()
    {
      super();
    }

    final boolean matches(String condition)
    {
      return condition.contains("DIV");
    }

    /**
     * Integer division of the first operand by the second: "#DIV(avail,total)" with avail 30 and
     * total 100 gives "0". A zero divisor or a wrong argument count also gives "0".
     */
    final String evaluate(String condition)
    {
      String str;
      condition = extractArgs(condition);
      try
      {
        String[] args = condition.split(",");
        if (args.length == 2)
        {
          // The divisor is resolved first, so a zero divisor returns before the dividend is looked
          // up.
          long lNum0 = getValue(args[1]);
          if (lNum0 != 0L)
          {
            long lNum1 = getValue(args[0]);
            return lNum1/lNum0 +"";
          }
        }
        str = "0";
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
        str = "0";
      }
      return str;
    }
  }

  private final class EqualOperator extends ConditionParser.Operator
  {
    private EqualOperator()
    {
      super();
    }

    final boolean matches(String condition)
    {
      return condition.contains("EQ");
    }

    /**
     * Compares both operands as longs after resolution, so "1K" equals "1024".
     */
    public final String evaluate(String condition)
    {
      String str;
      condition = extractArgs(condition);
      try
      {
        String[] args = condition.split(",");
        if (args.length != 2)
          str = "0";
        else if (getValue(args[0]) == getValue(args[1]))
          str = "1";
        else
          str = "0";
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
        str = "0";
      }
      return str;
    }
  }

  private final class GreaterOperator extends ConditionParser.Operator
  {
    private GreaterOperator()
    {
      super();
    }

    final boolean matches(String condition)
    {
      return condition.contains("LAT");
    }

    /**
     * Strictly greater, so "#LAT(level,20)" gives "0" for level 20 and "1" for level 21. Any
     * exception while resolving, such as an unparsable literal, also gives "0".
     */
    final String evaluate(String condition)
    {
      String str;
      condition = extractArgs(condition);
      try
      {
        String[] args = condition.split(",");
        if (args.length != 2)
          str = "0";
        else if (getValue(args[0]) > getValue(args[1]))
          str = "1";
        else
          str = "0";
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
        str = "0";
      }
      catch (Exception e)
      {
        e.printStackTrace();
        str = "0";
      }
      return str;
    }
  }

  private final class OrOperator extends ConditionParser.Operator
  {
    private OrOperator()
    {
      super();
    }

    final boolean matches(String condition)
    {
      return condition.contains("OR");
    }

    /**
     * Returns "0" only when both operands resolve to 0; a wrong argument count also gives "0".
     */
    final String evaluate(String condition)
    {
      String str;
      condition = extractArgs(condition);
      try
      {
        String[] args = condition.split(",");
        if (args.length != 2)
        {
          str = "0";
        }
        else
        {
          if ((getValue(args[0]) == 0L) && (getValue(args[1]) == 0L))
            str = "0";
          else
            str = "1";
        }
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
        str = "0";
      }
      return str;
    }
  }

  private final class PlainOperator extends ConditionParser.Operator
  {
    private PlainOperator()
    {
      super();
    }

    /**
     * Text with no "#" is returned unchanged, so a bare "1" strategy counts as true in parse.
     */
    final String evaluate(String condition)
    {
      return resolveNested(condition);
    }

    final boolean matches(String condition)
    {
      return false;
    }
  }
  
  /**
   * Static state kept across all parses for keepcharge: the time status 5 was first seen and the
   * last status recorded.
   */
  private static final class ChargeState
  {
    static long lastTime;
    static int lastStatus;
  }
}
