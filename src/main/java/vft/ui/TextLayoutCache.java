/*
 * Caches text layouts for tree list items and builds the wrapped lines they show. layoutLines
 * looks up an ItemLayout per item, replacing an ItemKey with its target so a key and its target
 * share one entry, and subscribes the cache to each item it adds; the constructor subscribes it to
 * the model the same way. invalidate resets one cached layout and clear drops them all. buildLines
 * is the static routine that turns an ItemView or ItemModel into line arrays, using describeItem
 * for a view's icon-tagged label and treeFlag for the direction flag given to every measuring and
 * splitting call.
 */
package vft.ui;

import java.util.Hashtable;

import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.Resources;
import com.ralnerex.messenger.TextLine;

/**
 * A cache of text layouts for lists.
 */
final public class TextLayoutCache {
    
    /*-[ Member Variables ]---------------------------------------------------*/
    
    /**
     * Mapping of list items to layouts.
     */
    private Hashtable cache= new Hashtable();
    
    /*-[ Constructors ]-------------------------------------------------------*/
    
    /**
     * Create a new text layout cache and register it with the given item
     * model.
     * 
     * @param model
     *            the tree's items model.
     */
    public TextLayoutCache(ItemModel model) {
        // Subscribes the cache to the model before any lookup happens; the cache keeps no
        // reference back to the model.
        model.addListener(this);
    }
    
    /*-[ Instance Methods ]---------------------------------------------------*/
    
    /**
     * Clear the cache.
     */
    public final void clear() {
        // Listeners added in layoutLines stay registered, and the next layoutLines call for an
        // item creates a new layout and adds the cache as a listener to it again.
        cache.clear();
    }

    /**
     * Gets or creates a layout for the given item.
     */
    public final Object[] layoutLines(
           ListItem item, int width, boolean onlyOpen, int icons) {
        
        // The item is first tried exactly as passed, so a plain item is found with one lookup.
        ItemLayout layout= (ItemLayout) cache.get(item);
        if(layout == null) {
            // An ItemKey is replaced by its target, so every key pointing at the same item shares
            // one layout and one listener registration.
            ListItem key= item instanceof ItemKey? 
                    ((ItemKey)item).getTarget() : item;
            layout= (ItemLayout) cache.get(key);
            if(layout == null) {
                // On a miss the layout is created for the target, and the cache subscribes to the
                // target only at this point, once per stored entry.
                layout= new ItemLayout(key);
                key.addListener(this);
                cache.put(key, layout);
            }
        }
        
        // width, onlyOpen and icons are passed through on every call, so one cached layout serves
        // any combination of them.
        return layout.getLines(width, onlyOpen, icons);
    }
    
    /**
     * Create a layout for the given ListItem.
     */
    public static Object[] buildLines(
            ListItem item, int width, boolean onlyOpen) {

        Resources res= Resources.getInstance();
        // 1 for tree nodes and 0 for anything else; the same value goes to every split and break
        // call below.
        int direction= treeFlag(item);
        if(item instanceof ItemView) {
            final ItemView itemView= (ItemView) item;
            String data= describeItem(itemView, false);
            String[] text= res.wrapText(
                    data, width, itemView.getContact().getNetwork(), direction);
            
            // The first split is only used to count lines: text that fits on one line becomes a
            // single TextLine, otherwise the whole text is broken again by TextLine.breakLines.
            if(text.length > 1) {
                return TextLine.breakLines(
                        direction, res, width, data, 
                        itemView.getContact().getNetwork());
            } else {
                return new TextLine(
                        text[0], itemView.getContact().getNetwork()).toContent(true);
            }
            
        } else if(item instanceof ItemModel) {
            ItemModel node= (ItemModel) item;
            String data= "";
            // Groups always get the open or closed token, even when empty; other nodes get it only
            // when children remain after subtracting hidden ones (only when onlyOpen is set). For
            // example, a non-group with 3 children, all hidden, and onlyOpen true counts 3-3=0 and
            // takes the third token.
            if((node instanceof ItemGroup) || 
                          (node.size() - (onlyOpen?node.getHiddenCount():0) != 0)) {
                if(node.isOpen()) {
                    data+= "`itree.3/1` ";
                } else {
                    data+= "`itree.3/0` ";
                }
            } else {
                data+= "`itree.3/2` ";
            }

            data+= node.toString();
            
            // Mode 2 appends visible/total, so 5 children with 2 hidden give " (3/5)"; mode 1
            // appends only the total, " (5)"; any other mode appends nothing.
            if(node.getCountMode() == 2) {
                data+= " (" + (node.size()-node.getHiddenCount()) + "/" + node.size() + ")";
            } else if(node.getCountMode() == 1) {
                data+= " (" + node.size() + ")";
            }

            if(res.textWidth(data, Fonts.DEFAULT, 
                    treeFlag(item)) > width) {
                String subText="", lastText= data;
                // With a count shown, the last '(' marks the count suffix, which is kept whole on its
                // own final line while the label before it is wrapped into the width left after it.
                int start= node.getCountMode() == 1 || node.getCountMode() == 2 ? lastText.lastIndexOf('(') : -1;
                
                if(start != -1) {
                    // Cutting at start-1 moves the space before '(' into the suffix, so "Friends
                    // (3/5)" splits into "Friends" and " (3/5)".
                    subText= lastText.substring(0, start-1);
                    lastText= lastText.substring(start-1);
                    Object[] lines= TextLine.breakLines(
                            direction, res, width-
                            res.textWidth(lastText,
                                Fonts.DEFAULT, treeFlag(item)),
                            subText, Fonts.DEFAULT);

                    // The suffix is appended as a plain String after the broken lines.
                    Object[] pOutput= new Object[lines.length+1];
                    System.arraycopy(lines, 0, pOutput, 0, lines.length);
                    pOutput[lines.length]= lastText; 
                    return pOutput;
                    
                } else {
                    return TextLine.breakLines(
                            direction, res, width, 
                            data, Fonts.DEFAULT);
                }
                
            } else {
                TextLine line= new TextLine(data);
                return line.toContent(true);
            }
        } else {
            // Items that are neither views nor models produce no lines.
            return null;
        }
    }
    
    /**
     * Builds the display text of an item, including its icons.
     */
    protected static String describeItem(
        ItemView item, boolean fName) {
        
        // Each token is wrapped in backticks and followed by a space: blocked items get a
        // blocked-status token naming the account type, others a token joining status and account
        // type icon names, then a star token when starred, then the label.
        String data= "";
        
        if(item.isBlocked()) {
            data+=
                "`istatus_blocked_" + 
                item.getContact().getNetwork().getIconName() + 
                "` ";
            
        } else {
            data+= "`i" + 
                item.getStatus().getIconName() + 
                "_" +
                item.getContact().getNetwork().getIconName() + 
                "` ";                
        }
        data+=item.isStarred()?"`istar` ":"";
        // fName picks the item's own name; otherwise the owner chooses the display name.
        // buildLines always passes false.
        data+= fName?item.getName():
             item.getOwner().getDisplayName(item);
        return data;
    }
    
    /**
     * Invalidates the cached layout of the given item.
     */
    public final void invalidate(ListItem item) {
        
        // Unwraps the same way layoutLines does, so the lookup matches the stored key.
        item= item instanceof ItemKey? 
                ((ItemKey)item).getTarget() : item;
        
        ItemLayout layout= 
            (ItemLayout) cache.get(item);
        // Items never laid out have no entry and are skipped; an existing entry stays cached and
        // only its own invalidate is called.
        if(layout != null) {
            layout.invalidate();
        }
    }
    
    /**
     * @return 
     *          the text flag for the item.
     */
    public static int treeFlag(ListItem item) {
        if(item instanceof ItemModel) {
            return 1;
        }
        return 0;
    }
}
