/*
 * Shows either a gang's details or a player's gang status. The arguments choose the view: none
 * shows the sender's own gang, one name shows that gang, and a name with a -u or -user flag on
 * either side shows that player. The gang view fills prefix, id, PvP, home, allies, owner, member
 * counts and a colour-coded member list into the ganginfo.text template. The player view fills
 * online status, gang and rank into a userinfo template. The whole lookup runs on an async
 * scheduler task against the shared CacheManager.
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
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandInfo extends AtumSubcommand {

    /**
     * Read at construction time, so the CacheManager must already exist when this subcommand is
     * created.
     */
    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    public CommandInfo(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "info", "gang.player", parent);
    }


    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {

        plugin.getScheduler().runAsync(() -> {
            try {
                execute(sender, args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Bukkit.getPlayer returns only an online player or null, so isOnline tests the same result a
     * second time.
     */
    public boolean isPlayerOnline(UUID playerUUID) {
        Player player = Bukkit.getPlayer(playerUUID);
        return player != null && player.isOnline();
    }

    private void execute(CommandSender sender, List<String> args) throws NotificationException {

        Player player = (Player) sender;
        UUID playerUUID = player.getUniqueId();
        List<PairRecord<String, String>> variables = new ArrayList<>();

        // Defaults to the gang view; only the flag branches below switch to the player view.
        boolean isGang = true;
        String gangTargetName = "";
        String userTargetName = "null";

        if (args.isEmpty()){
            GangUser member = cacheManager.getMember(playerUUID);
            if (member == null) {
                player.sendMessage(MessageUtils.getFormatString("ganginfo.failed-no-gang", variables));
                GangUtils.playSound(player, "fail");
                return;
            }

            // With no arguments the sender's own gang name is taken, and the gang view below then
            // looks that gang up again by name.
            gangTargetName = cacheManager.getGang(member.getGangId()).getGangName();

        }else{

            // Flags match regardless of case. A flag on its own, or more than two arguments, is a
            // syntax error, for example "/gang info -u".
            if (args.size() > 2 || args.size() == 1 && (args.get(0).equalsIgnoreCase("-u") || args.get(0).equalsIgnoreCase("-user"))){
                player.sendMessage(MessageUtils.getFormatString("ganginfo.failed-syntax", variables));
                GangUtils.playSound(player, "fail");
                return;
            }else if (args.size() == 2 && !(args.get(0).equalsIgnoreCase("-u")) && !(args.get(1).equalsIgnoreCase("-u")) && !(args.get(0).equalsIgnoreCase("-user")) && !(args.get(1).equalsIgnoreCase("-user"))){
                player.sendMessage(MessageUtils.getFormatString("ganginfo.failed-syntax", variables));
                GangUtils.playSound(player, "fail");
                return;
            }else if (args.size() == 1 && !(args.get(0).equalsIgnoreCase("-u")) && !(args.get(0).equalsIgnoreCase("-user"))){
                gangTargetName = args.get(0);
                isGang = true;
            }else if (args.size() == 2){

                // The flag may come first or last, so "-u Steve" and "Steve -user" both pick
                // Steve.
                if (args.get(0).equalsIgnoreCase("-u") || args.get(0).equalsIgnoreCase("-user")){
                    userTargetName = args.get(1);
                    isGang = false;

                }else if (args.get(1).equalsIgnoreCase("-u") || args.get(1).equalsIgnoreCase("-user")){
                    userTargetName = args.get(0);
                    isGang = false;

                }

            }

        }


        if (isGang){

            // Gangs are found by name here, and an unknown name ends with the not-found message.
            GangData gangData = cacheManager.getGangInName(gangTargetName);

            variables.add(new PairRecord<>("%target_gang_name%", gangTargetName));

            if (gangData == null) {
                sender.sendMessage(MessageUtils.getFormatString("ganginfo.failed-not-gang", variables));
                GangUtils.playSound(player, "fail");
                return;
            }

            variables.add(new PairRecord<>("%gang_prefix%", gangData.getGangPrefix()));
            variables.add(new PairRecord<>("%gang_id%", gangData.getGangId().toString()));

            String pvpOn = StringUtils.format(plugin.getLangYml().getString("ganginfo.pvp-on"));
            String pvpOff = StringUtils.format(plugin.getLangYml().getString("ganginfo.pvp-off"));

            // The PvP text follows the gang's friendly-fire setting.
            variables.add(new PairRecord<>("%pvp_status%", gangData.getGangFriendlyFire() ? pvpOn : pvpOff));

            String homeOn = StringUtils.format(plugin.getLangYml().getString("ganginfo.home-on"));
            String homeOff = StringUtils.format(plugin.getLangYml().getString("ganginfo.home-off"));
            String homeNo = StringUtils.format(plugin.getLangYml().getString("ganginfo.home-no"));


            // With no home location both texts become home-no, so the isGangHome flag below no
            // longer changes the output.
            if (gangData.getGangHomeLocation() == null) {
                homeOff = homeNo;
                homeOn = homeNo;
            }


            variables.add(new PairRecord<>("%status_home%", gangData.getIsGangHome() ? homeOn : homeOff));

            StringBuilder allies = new StringBuilder();
            List<Long> listAlly = cacheManager.getContacts("ally", gangData.getGangId());

            // A null contact list shows the ally-no text, while an empty list leaves the allies
            // text empty.
            if (listAlly == null){
                allies = new StringBuilder(StringUtils.format(plugin.getLangYml().getString("ganginfo.ally-no")));
            }else{

                for (Long gangId : listAlly) {
                    String gangName = cacheManager.getGang(gangId).getGangPrefix();
                    // Each ally shows its prefix followed by §f, which resets the colour to white
                    // before the next entry.
                    allies.append(gangName).append(" §f");
                }

            }

            variables.add(new PairRecord<>("%allies%", String.valueOf(allies)));
            variables.add(new PairRecord<>("%gang_owner%", gangData.getGangOwnerName()));
            variables.add(new PairRecord<>("%count_members%", gangData.getGangMemberCount().toString()));
            // The limit comes from config and is turned into text by concatenating an empty
            // string.
            variables.add(new PairRecord<>("%max_count_member%", plugin.getConfigYml().getInt("limitations.max-gang-members") + ""));

            StringBuilder membersText = new StringBuilder();
            List<GangUser> members = cacheManager.getMembers(gangData.getGangId());

            for (GangUser member : members) {

                // Names are coloured by rank (§c owner, §5 moderator, §a member), and a member
                // with any other rank is left out of the list.
                switch (member.getRank()) {
                    case "owner":
                        membersText.append("§c").append(member.getPlayerName()).append(" ");
                        break;
                    case "moderator":
                        membersText.append("§5").append(member.getPlayerName()).append(" ");
                        break;
                    case "member":
                        membersText.append("§a").append(member.getPlayerName()).append(" ");
                        break;
                }

            }

            variables.add(new PairRecord<>("%member_list%", String.valueOf(membersText)));

            // Placeholders are replaced first and formatting is applied afterwards, so
            // StringUtils.format also covers the substituted values.
            sender.sendMessage(StringUtils.format(StringUtils.replaceFast(Gang.getPlugin().getLangYml().getString("ganginfo.text"), variables)));
        }else{

            variables.add(new PairRecord<>("%target_player_name%", userTargetName));

            // The name is resolved through the offline player lookup, so players who are not
            // online can be shown too.
            UUID playerTargetUUID = Bukkit.getOfflinePlayer(userTargetName).getUniqueId();
            variables.add(new PairRecord<>("%target_player_name%", userTargetName));

            String statusOnline = StringUtils.format(plugin.getLangYml().getString("userinfo.status-online"));
            String statusOffline = StringUtils.format(plugin.getLangYml().getString("userinfo.status-offline"));
            String noGang = StringUtils.format(plugin.getLangYml().getString("userinfo.no-gang"));


            if (isPlayerOnline(playerTargetUUID)){
                variables.add(new PairRecord<>("%status%", statusOnline));
            }else{
                variables.add(new PairRecord<>("%status%", statusOffline));
            }

            GangUser targetMemberGang = cacheManager.getMember(playerTargetUUID);

            // A player with no gang uses the separate userinfo.text-no-gang template.
            if (targetMemberGang == null){
                variables.add(new PairRecord<>("%gang%", noGang));

                sender.sendMessage(StringUtils.format(StringUtils.replaceFast(Gang.getPlugin().getLangYml().getString("userinfo.text-no-gang"), variables)));
            }else{
                // The gang name comes from the gang record looked up by the member's gang id.
                variables.add(new PairRecord<>("%gang%", cacheManager.getGang(targetMemberGang.getGangId()).getGangName()));
                variables.add(new PairRecord<>("%rank%", targetMemberGang.getRank()));

                sender.sendMessage(StringUtils.format(StringUtils.replaceFast(Gang.getPlugin().getLangYml().getString("userinfo.text"), variables)));
            }

        }

    }



    @Nullable
    @Override
    protected List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        return null;
    }

    @NotNull
    @Override
    public String getDescription() {
        return null;
    }

    @NotNull
    @Override
    public String getUsage() {
        return null;
    }
}
