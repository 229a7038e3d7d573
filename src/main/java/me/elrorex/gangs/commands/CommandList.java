/*
 * Handles /gang list [page], showing one page of all cached gangs, run asynchronously. It
 * validates the optional page argument and clamps it to the available range. It then builds a
 * single message from a header, one formatted line per gang on the page, and a footer. The footer
 * switches to a paged variant that shows the current and total page numbers when there is more
 * than one page.
 */
package me.elrorex.gangs.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.phoenixra.atum.core.AtumPlugin;
import me.phoenixra.atum.core.command.AtumSubcommand;
import me.phoenixra.atum.core.command.CommandBase;
import me.phoenixra.atum.core.exceptions.NotificationException;
import me.phoenixra.atum.core.tuples.PairRecord;
import me.phoenixra.atum.core.utils.StringUtils;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandList extends AtumSubcommand {
    private Gang plugin= Gang.getPlugin();
    private CacheManager cacheManager=plugin.getCacheManager();

    public CommandList(@NotNull AtumPlugin plugin, @NotNull CommandBase parent){
        super(plugin,"list","gang.player",parent);
    }
    @Override
    protected void onCommandExecute(
            @NotNull CommandSender sender,
            @NotNull List<String> args
    ) throws NotificationException {
        // The work runs asynchronously, and a NotificationException is rethrown unchecked inside
        // the task.
        plugin.getScheduler().runAsync(()->{
            try {
                execute(sender,args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });

    }
    private void execute(CommandSender sender,List<String> args) throws NotificationException{
        // The sender is cast to Player without a check; the player is only needed for the fail
        // sound.
        Player player=(Player) sender;
        UUID playerUUID=player.getUniqueId();
        List<PairRecord<String, String>> variables = new ArrayList<>();
        int page=1;

        // Zero or one argument is allowed; with none, page 1 is shown.
        if(args.size()>1){
            sender.sendMessage(MessageUtils.getFormatString("list.failed-syntax",variables));
            GangUtils.playSound(player,"fail");
            return;
        }else if(args.size()==1){
            String setpage=args.get(0);
            // Only digit strings are accepted, so "-2" or "2a" fail the format check. A digit
            // string too large for an int, such as 99999999999, still matches the regex and makes
            // parseInt throw.
            if(!setpage.matches("\\d+")){
                sender.sendMessage(MessageUtils
                        .getFormatString("list.failed-no-format",variables));
                GangUtils.playSound(player,"fail");
                return;
            }else page=Integer.parseInt(setpage);
        }
        // An empty gang list ends the command before the page math runs. Otherwise max_pages would
        // be 0 and the clamp below would set page to 0.
        List<GangData> gangDataList= cacheManager.getListes("gangs");
        if(gangDataList.isEmpty()){
            sender.sendMessage(
                    MessageUtils.getFormatString("list.failed-no-gangs",variables));
            GangUtils.playSound(player,"fail");
            return;
        }
        // Per-page count from limitations.list-page-gang. Example: 23 gangs at 10 per page give
        // ceil(2.3) = 3 pages.
        int onePage=plugin.getConfigYml().getInt("limitations.list-page-gang");
        int max_pages=(int)Math.ceil((double) gangDataList.size()/onePage);
        // The page is clamped into 1..max_pages instead of failing, so page 0 becomes 1, and page
        // 9 becomes 3 when there are 3 pages.
        page=Math.max(page,1);
        page=Math.min(page,max_pages);

        // The header and the plain footer are filled while the placeholder list is still empty,
        // before any page numbers are added.
        StringBuilder text=new StringBuilder(
                StringUtils.format(
                        StringUtils.replaceFast(Gang.getPlugin().getLangYml().getString("list.list-top")
                                ,variables)
                )
        );
        StringBuilder textBy=new StringBuilder(
                StringUtils.format(
                        StringUtils.replaceFast(Gang.getPlugin().getLangYml().getString("list.list-by")
                                ,variables)
                )
        );
        // With more than one page, the footer is rebuilt from list.list-by-page with %num_page%
        // and %num_max_page% filled in.
        if(max_pages>1){
            variables.add(new PairRecord<>("%num_page%",page+""));
            variables.add(new PairRecord<>("%num_max_page%",max_pages+""));
            textBy = new StringBuilder(
                    StringUtils.format(StringUtils
                            .replaceFast(Gang.getPlugin().getLangYml().getString("list.list-by-page")
                                    ,variables)
                    )
            );
        }
        // The indexes are inclusive. Page 3 of 23 gangs at 10 per page gives startIndex 20 and
        // endIndex min(29, 22) = 22, so three gangs are listed.
        int startIndex = (page - 1) * onePage;
        int endIndex = Math.min(page*onePage-1, gangDataList.size()-1);
        for (int i = startIndex; i <= endIndex; i++) {
            GangData element=gangDataList.get(i);
            // Prefix, name and id are replaced before formatting, and %num% after it. %num% takes
            // the gang's 1-based position in the whole list, so numbering runs on across pages:
            // page 2 starts at 11 with 10 per page.
            text.append(StringUtils.format(Gang.getPlugin().getLangYml().getString("list.list-gang")
                    .replace("%gang_prefix%",element.getGangPrefix())
                    .replace("%gang_name%",element.getGangName())
                    .replace("%gang_id%",element.getGangId()+"")
            ).replace("%num%",(i+1)+""));
        }
        text.append(textBy);
        // The header, the gang lines and the footer go out together as one message.
        sender.sendMessage(String.valueOf(text));
    }
    /**
     * No tab completion, description or usage text is provided; each of these methods returns
     * null.
     */
    @Override
    protected @Nullable List<String> onTabComplete(
            @NotNull CommandSender sender,
            @NotNull List<String> args
    ) {
        return null;
    }

    @Override
    @NotNull public String getDescription() {
        return null;
    }

    @Override
    @NotNull public String getUsage() {
        return null;
    }
}
