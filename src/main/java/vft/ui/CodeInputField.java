/*
 * Lays out and draws a row of single-digit cells, split into groups, under a grey label, with an
 * optional red error line below them. The constructor sums groupSizes into totalDigits, which
 * bounds the cursor and every index into digits. handleKey writes digits at the cursor and moves
 * it. paint walks the same groups to draw each cell and marks the cursor cell when focused.
 * setError adds or removes the error label and asks the container to relayout, which reaches
 * setContentWidth and relayout here to grow or shrink the height.
 */
package vft.ui;

import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.Resources;
import javax.microedition.lcdui.Graphics;

public class CodeInputField extends StyledWidget implements FormElement {
	protected final TextItem inputLabel;
	
	//height & width properties
	protected final int rowHeight;
	protected int cellWidth;

	protected final StringBuffer digits;
	protected int cursor = 0;
	protected final int[] groupSizes;
	protected int totalDigits = 0;
	private TextItem errorLabel;
	private boolean armed;

	/**
	 * groupSizes must sum to more than zero, or the modulo in handleKey divides by zero. value
	 * should hold one character per cell, because paint reads digits at every index up to
	 * totalDigits-1.
	 */
	public CodeInputField(String key, String label, EventListener parent,  int[] groupSizes, String value) {
		super(key, parent);		
		this.groupSizes = groupSizes;
		for(int i=0; i<groupSizes.length; i++) {
			totalDigits += groupSizes[i];						
		}		
		this.digits = new StringBuffer(totalDigits);		
		this.digits.append(value);
		
		this.rowHeight = Resources.getInstance().getFontHeight(0);		
		// One cell is the width of a "0" in the input font plus 6 pixels, leaving room for the
		// border and the 3-pixel text inset used in paint.
		this.cellWidth = Resources.getInstance().textWidth("0", Fonts.inputFont, 0) + 6;	// size of one digit cell
		
		setStyle(0);
		setSelectable(true);
		paddingX = 4;		
		paddingY = 2;
				
		inputLabel = new TextItem("", label, null);
		inputLabel.setTextColor(0x666666); 
		inputLabel.setFontIndex(1);
		inputLabel.setSelectable(false);	
		inputLabel.paddingX=0;
		
		addChild(inputLabel);
		
	}
	
	public final void setContentWidth(int w) {
		super.setContentWidth(w);
		relayout();
		// The digit row takes rowHeight plus 5 below the label. relayout places the error label at
		// the same offset, so the two must change together.
		this.contentHeight = inputLabel.contentY + inputLabel.height + rowHeight + 5;
		if(errorLabel !=null) 
			this.contentHeight += errorLabel.height + 2;		
		this.height = contentHeight + 4;		
	}
	
	public final void relayout() {
		super.relayout();
		if(errorLabel !=null) {
			this.errorLabel.contentY = this.inputLabel.contentY + this.inputLabel.height + rowHeight + 5;
		}			
	}
	
	/**
	 * Returns false when the key was used and true to let it pass on. Cursor moves wrap at both
	 * ends: with 6 cells, a digit typed at cursor 5 moves it to 0, and a left move at 0 goes to 5.
	 */
	protected boolean handleKey(int keycode, int mapped) {
		char ch = digitFromKey(keycode);
		if (Character.isDigit(ch)) {
			// When armed, typing a digit also pulls focus to this field before the digit is
			// stored.
			if(armed) FocusManager.disarm(this);
			this.digits.setCharAt(cursor, ch);
			this.cursor = (cursor + 1) % totalDigits;			
			return false;
		}
		
		// move the cursor one cell to the left, wrapping around
		if(mapped == 2) {
			this.cursor = (this.cursor - 1 < 0 ? this.totalDigits - 1 : this.cursor - 1);
			return false;
		}
		
		// move the cursor one cell to the right, wrapping around
		if(mapped == 5) {
			this.cursor = (this.cursor + 1) % this.totalDigits;
			return false;
		}
		return true;
	}
	
	/**
	 * Key codes 48 to 57 are the character codes of '0' to '9'. Any other code gives 'a', which
	 * Character.isDigit rejects in handleKey.
	 */
	static char digitFromKey(int keyCode) {
        char digit = 'a';
 
        switch(keyCode) {
            case 48 : digit = '0'; break;
            case 49 : digit = '1'; break;
            case 50 : digit = '2'; break;
            case 51 : digit = '3'; break;
            case 52 : digit = '4'; break;
            case 53 : digit = '5'; break;
            case 54 : digit = '6'; break;
            case 55 : digit = '7'; break;
            case 56 : digit = '8'; break;
            case 57 : digit = '9'; break;
        }     
        return digit;   
    }

	protected void paint(Graphics g) {
		super.paint(g);
		
		// DateInputBox instances keep only the superclass painting and skip the cells drawn below.
		if(this instanceof DateInputBox) return;
		
		int currentX = this.contentX + paddingX;
		int currentY = this.contentY + paddingY + inputLabel.height + 2;

		// draw the gradient around the line of digits
		if(isFocused()) {
			Resources.fillGradient(g,
				contentX,
				currentY - 2,
				width,
				rowHeight + 5,
				Colors.get(Resources.gradientStart),
				Colors.get(Resources.gradientEnd));
		}

		
		Resources r = Resources.getInstance();
		// Bit 0x200 of the tick count flips every 512 ticks, so the orange cursor border blinks on
		// and off.
		boolean shouldDrawAtCursor = (Display.getTicks() & 0x200) == 0;
		
		int digitIndex = 0;
		for (int i = 0; i < groupSizes.length; i++) {
			// The dash sits in the extra 6-pixel gap after a group. With cellWidth 10 and groups
			// {3,3}, the cells start at x, x+13 and x+26, the next group at x+45, and the dash
			// runs from x+39 to x+42.
			if (i > 0) {				
				g.setColor(0x999999);
				g.drawLine(currentX - 6, currentY + rowHeight/2, currentX - 3, currentY + rowHeight/2);
			}			
			for (int j = 0; j < groupSizes[i]; j++) {
				g.setColor(0xffffff);
				g.fillRect(currentX+1, currentY+1, cellWidth-1, rowHeight-1);
				int borderColor = 0x666666;
				if (isFocused())
					borderColor =
						(digitIndex == this.cursor && shouldDrawAtCursor)
							? 0xFA5800 : 0x666666;
				g.setColor(borderColor);
				//draw the border round the number cell
				g.drawRect(currentX, currentY, cellWidth, rowHeight);
				if (isFocused() && digitIndex == this.cursor && shouldDrawAtCursor) {
					g.drawRect(currentX-1, currentY-1, cellWidth+2, rowHeight+2);
				}

				// Cells without a digit are drawn in a lighter grey.
				if (Character.isDigit(this.digits.charAt(digitIndex)))
					r.setColor(0x666666);
				else
					r.setColor(0x999999);

				//draw the number based on the position and index
				r.drawChar(g, this.digits.charAt(digitIndex++), currentX+3, currentY);
								
				currentX += cellWidth + 3;
			}
			currentX += 6;
		}
	}

	public final int getMark() {
		return inputLabel.getMark();
	}

	/**
	 * Mode 1 shows the background. Any other mode hides it and clears the error. getMark reads
	 * the mode back from the label.
	 */
	public final void setEditMode(int mode) {
		inputLabel.setMark(mode);		
		if(mode == 1) {
			setShowBackground(true);
		}else{						
			setShowBackground(false);
			setError(null);
		}					
	}

	public final boolean isArmed() {
		return armed;
	}

	public final void setArmed(boolean a) {
		this.armed = a;
	}
	
	public final void setError(String errorText) {
		// Null and empty text both remove the error. The label is made once and then reused, and
		// the container relayout picks up the new height.
		if(errorText!=null && errorText.length()>0) {
			if(errorLabel == null) {
				this.errorLabel = new TextItem("", errorText, form);
				this.errorLabel.setSelectable(false);
				this.errorLabel.setTextColor(0x9E0B0F);
				this.errorLabel.setFontIndex(1);
				this.errorLabel.paddingX=4;
				addChild(this.errorLabel);
			}else{
				this.errorLabel.setText(errorText);
			}
			if(this.getOwner()!=null) {
				this.getOwner().relayout();
			}
		} else {
			if(this.errorLabel != null) {
				this.removeChild(this.errorLabel);
				this.errorLabel = null;

				if(this.getOwner()!=null) {
					this.getOwner().relayout();
				}
			}
		}		
	}
}
